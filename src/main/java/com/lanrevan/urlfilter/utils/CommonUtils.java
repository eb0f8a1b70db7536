/*
 * Static helpers: a map lookup that never returns null, URL builders that join AppHelper's current
 * entries with suffixes from Consts, the locale language, a mapping from a content or document Uri
 * to a file path through the MediaStore data column, and launching a view intent in another app
 * after an install check.
 */
package com.lanrevan.urlfilter.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

public class CommonUtils {
    private static String TAG = "CommonUtils";

    /**
     * Returns "" for a null key, a null map, an absent key or a null value, so the result is never
     * null; for {"code":0}, "code" gives 0 and "data" gives "", which callers that cast must allow
     * for.
     */
    public static Object safeGetValue(String key,Map map) {
        if (key != null && map != null) {
            Object obj = map.get(key);
            if (obj == null) {
                return "";
            }
            return obj;
        }else {
            return "";
        }
    }
    /**
     * Joins the current home entry and HomeUrlPath with no separator added, so any "/" must be
     * part of one of them; an empty home list yields the path alone.
     */
    public static String getHomeUrl(){
        return AppHelper.Instance().getCurHomeUrl() + Consts.HomeUrlPath;
    }

    /**
     * Same join for the current request entry and the update suffix; NetworkUtil's retries build
     * the same form from the next request entry instead.
     */
    public static String getUrlForUpdate() {
        return AppHelper.Instance().getCurReqUrl() + Consts.URL_TO_UPDATE;
    }



    /**
     * Only the language part of the default locale, e.g. "en" or "zh"; the country is dropped.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


    /**
     * Document Uris are resolved per provider (media, downloads, external storage), other content
     * Uris through the data column and file Uris by their path; every other case returns null.
     */
    public static String getRealPathFromUriAboveApi19(Context context, Uri uri) {

        String filePath = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的Uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);

            if (isMediaDocument(uri)) {
                //media格式id: 'image:3951'
                String[] split = docId.split(":");
                Uri tmpUri = null;
                // split[0] picks the MediaStore collection and split[1] is the row id matched
                // against _ID.
                String type = split[0];
                if (type.equals("image")) {
                    tmpUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (type.equals("video")) {
                    tmpUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (type.equals("audio")) {
                    tmpUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }

                filePath = getDataColumn(context, tmpUri,
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{split[1]});
            } else if (isDownloadsDocument(uri) && docId.matches("\\d+")) {
                // Only all-digit ids reach here; id "12", for example, is appended to the public
                // downloads Uri as its last path segment.
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                filePath = getDataColumn(context, contentUri, null, null);

            } else if (isExternalStorageDocument(uri)) {
                String[] split = docId.split(":");
                // Example: "primary:DCIM/a.jpg" becomes the external storage directory plus
                // "/DCIM/a.jpg"; any other volume leaves the result null.
                if (split.length >= 2) {
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                filePath = getDataColumn(context, uri, null, null);
            } else if ("file".equals(uri.getScheme())) {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    /**
     * Reads only the data column of the first row; any query error is swallowed and gives null,
     * and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        String ret = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                ret = cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is MediaProvider
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Opens url in another app when appPkgName is installed; otherwise it shows toastStr and
     * tries a view intent with an empty Uri.
     */
    public static void jump2OtherApp(final Activity activity,final String url,String appPkgName,String toastStr) {

        // The not-installed branch stays on the calling thread, shows a centered short toast and
        // then tries a view intent with an empty Uri, whose start failure is only printed.
        boolean isInstall = checkAppInstalled(activity,appPkgName);
        if (isInstall) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The identical intent is started once more before the error is only
                        // printed.
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        else {
            Log.e(TAG, "show toast ");
            final Toast toast = Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Uri uri = Uri.parse("");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty name, or one the package manager does not know, gives false.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
