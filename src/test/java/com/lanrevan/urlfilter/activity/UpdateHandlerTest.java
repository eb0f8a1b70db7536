/*
 * Exercises the update flow that WebviewActivity.onfinish hands to UpdateHandler, using UpdateInfo
 * values built here and a MockWebServer for downloads. Setup answers the start's update check with
 * an older version, waits for the home page, then loads about:test as a marker, so any later home
 * load shows up as a changed URL. Dialogs come from the shared AppDialog.INSTANCE and are read
 * through dialogView, which returns null while nothing is showing.
 */
package com.lanrevan.urlfilter.activity;

import static com.lanrevan.urlfilter.TestApp.idleUntil;
import static com.lanrevan.urlfilter.TestApp.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.king.app.dialog.AppDialog;
import com.king.app.updater.service.DownloadService;
import com.lanrevan.urlfilter.R;
import com.lanrevan.urlfilter.TestApp;
import com.lanrevan.urlfilter.utils.UpdateHandler;
import com.lanrevan.urlfilter.bean.UpdateInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {
    /**
     * Started for each test and shut down after it; TestApp.base turns its address into the home
     * and app URL.
     */
    @Rule
    public MockWebServer server = new MockWebServer();
    private WebviewActivity activity;
    private WebView webView;
    private String home;

    @Before
    public void start() throws Exception {
        home = TestApp.base(server);
        // Version 9000 at status 2 is not newer, so the start goes straight on to the home page.
        activity = TestApp.start(server, TestApp.update("9000", 2)).get();
        webView = activity.findViewById(R.id.webview);
        idleUntil(() -> loadedUrl(webView) != null);
        // Marker URL: a later assertion on it means no home load happened.
        webView.loadUrl("about:test");
    }

    /**
     * AppDialog.INSTANCE keeps its dialog across tests, so it is dismissed to stop one test's
     * dialog leaking into the next.
     */
    @After
    public void dismissSharedDialog() {
        AppDialog.INSTANCE.dismissDialog();
    }

    /**
     * force and urlType are passed as raw codes; app_url always points at the server's /app.apk.
     */
    private UpdateInfo info(String version, int status, int force, int urlType) {
        UpdateInfo info = new UpdateInfo();
        info.setVersion(version);
        info.setStatus(status);
        info.setForce(force);
        info.setUrl_type(urlType);
        info.setApp_url(home + "/app.apk");
        info.setDescs("new");
        return info;
    }

    /**
     * Returns null unless the shared dialog exists and is showing, so assertNull means no prompt.
     */
    private static View dialogView(int id) {
        Dialog dialog = AppDialog.INSTANCE.getDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    @Test
    public void newerVersionAtStatus2PromptsElseLoadsHome() {
        // Null version, status 1, an equal version and a non-numeric version each skip the prompt
        // and load home. The checkVersion cases below imply the installed version compares as
        // 10000.
        Object[][] cases = {{null, 2}, {"10001", 1}, {"10000", 2}, {"abc", 2}};
        for (Object[] c : cases) {
            activity.onfinish(info((String) c[0], (Integer) c[1], 1, 1));
            assertEquals(c[0] + "/" + c[1], home + "/index.html", loadedUrl(webView));
            assertNull(dialogView(R.id.tvDialogTitle));
            webView.loadUrl("about:test");
        }
        // Only a newer version at status 2 prompts; the page stays on the marker.
        activity.onfinish(info("10001", 2, 1, 1));
        assertEquals("about:test", loadedUrl(webView));
        assertEquals("更新提示", ((TextView) dialogView(R.id.tvDialogTitle)).getText().toString());
    }

    /**
     * force 1 hides the cancel button. urlType 2 makes confirm start an activity whose data is
     * app_url rather than downloading in the app.
     */
    @Test
    public void forcedUpdateOffersOkOnly() {
        activity.onfinish(info("10001", 2, 1, 2));
        assertEquals("new", ((TextView) dialogView(R.id.tvDialogContent)).getText().toString());
        assertEquals("确定", ((TextView) dialogView(R.id.btnDialogConfirm)).getText().toString());
        assertEquals(View.GONE, dialogView(R.id.btnDialogCancel).getVisibility());
        dialogView(R.id.btnDialogConfirm).performClick();
        assertEquals(home + "/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * force 2 shows the cancel button. Cancelling dismisses the dialog and loads home, which is
     * checked only after the looper has run.
     */
    @Test
    public void optionalUpdateCancelLoadsHome() {
        activity.onfinish(info("10001", 2, 2, 1));
        Dialog dialog = AppDialog.INSTANCE.getDialog();
        TextView cancel = (TextView) dialogView(R.id.btnDialogCancel);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(home + "/index.html", loadedUrl(webView));
    }

    /**
     * Each unknown code gets its own toast. The force case goes through onfinish; the urlType and
     * empty-URL cases call appupdate directly.
     */
    @Test
    public void unknownForceOrUrlTypeOrNoUrlToastsParamError() {
        activity.onfinish(info("10001", 2, 3, 1));
        assertEquals("param [force] error", ShadowToast.getTextOfLatestToast());
        new UpdateHandler(info("10001", 2, 1, 3), activity).appupdate();
        assertEquals("param [address_type] error", ShadowToast.getTextOfLatestToast());
        UpdateInfo noUrl = info("10001", 2, 1, 1);
        noUrl.setApp_url("");
        new UpdateHandler(noUrl, activity).appupdate();
        assertEquals("param [update_url] error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkVersionComparesWithVersionName() {
        // A higher major number or a fraction above 10000 counts as newer; an equal, lower or
        // empty version does not.
        String[] newer = {"10001", "10000.1"};
        String[] notNewer = {"10000", "9999", ""};
        for (String v : newer) {
            assertTrue(v, new UpdateHandler(info(v, 2, 1, 1), activity).checkVersion());
        }
        for (String v : notNewer) {
            assertFalse(v, new UpdateHandler(info(v, 2, 1, 1), activity).checkVersion());
        }
    }

    /**
     * urlType 1 downloads inside the app. Permissions are granted and the DownloadService binder
     * is registered up front so that bindService connects without any prompt.
     */
    @Test
    public void inAppDownloadToastsWhenDone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownloadService.class), service.onBind(new Intent()));
        server.enqueue(new MockResponse().setBody("apk bytes"));
        new UpdateHandler(info("10001", 2, 1, 1), activity).appupdate();
        idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The first recorded request is the start's update check; the second must be the APK
        // download.
        server.takeRequest();
        assertEquals("/app.apk", server.takeRequest().getPath());
    }

    /**
     * Traces a failed download, the write-permission request (code 10085), a successful download
     * after the grant, the unknown-sources settings screen (code 10086) and finally the install
     * intent.
     */
    @Test
    public void apkDownloadThenInstallThroughFileProvider() throws Exception {
        activity.onfinish(info("10001", 2, 1, 1));
        ShadowActivity shadow = shadowOf(activity);
        // Enqueued before downLoadFile so the download gets the 404, shown as the "download
        // failure" toast with no install started.
        server.enqueue(new MockResponse().setResponseCode(404));
        activity.updateHandler.downLoadFile();
        idleUntil(() -> "download failure".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadow.peekNextStartedActivityForResult());
        activity.updateHandler.checkWriteExtenalPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(10085, shadow.getLastRequestedPermission().requestCode);

        // Enqueued before the grant because granting starts the download again.
        server.enqueue(new MockResponse().setBody("apk bytes"));
        activity.onRequestPermissionsResult(10085, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(10086, settings.requestCode);

        // RESULT_OK from settings triggers the install. The APK is offered through the app's
        // FileProvider as a content URI under /apk/, with the package-archive MIME type.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadow.getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lanrevan.urlfilter.fileprovider/apk/app.apk", install.getDataString());
    }
}
