package com.lanrevan.urlfilter.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** A provider whose _data column names the queried path and the selection's argument. */
    public static class DataProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath() + (args == null ? "" : "?" + selection + args[0])});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void documentContentAndFileUrisResolveToPaths() {
        Context context = RuntimeEnvironment.getApplication();
        for (String authority : new String[]{"media", "downloads", "files"}) {
            Robolectric.setupContentProvider(DataProvider.class, authority);
        }
        String[] documents = {"com.android.providers.media.documents", "com.android.providers.downloads.documents",
                "com.android.externalstorage.documents"};
        for (String authority : documents) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            info.packageName = "docs";
            info.name = authority;
            shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
            shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName("docs", authority),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        String[][] cases = {{documents[0], "image:42", "/external/images/media?_id=?42"},
                {documents[0], "video:43", "/external/video/media?_id=?43"}, {documents[0], "document:44", null},
                {documents[1], "7", "/public_downloads/7"}, {documents[1], "raw:/x", null},
                {documents[2], "primary:DCIM/a.jpg", Environment.getExternalStorageDirectory() + "/DCIM/a.jpg"},
                {documents[2], "1234-5678:DCIM/a.jpg", null}};
        for (String[] c : cases) {
            assertEquals(c[1], c[2], CommonUtils.getRealPathFromUriAboveApi19(context, DocumentsContract.buildDocumentUri(c[0], c[1])));
        }
        assertEquals("/x/y", CommonUtils.getRealPathFromUriAboveApi19(context, Uri.parse("content://files/x/y")));
        assertEquals("/sdcard/a.png", CommonUtils.getRealPathFromUriAboveApi19(context, Uri.parse("file:///sdcard/a.png")));
    }
}
