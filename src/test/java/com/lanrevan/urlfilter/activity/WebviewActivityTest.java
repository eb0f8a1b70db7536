/*
 * Covers WebviewActivity from start to destroy against a MockWebServer acting as both home domain
 * and API host. Setup stores appInfo through TestApp.start, answers the update check with an older
 * version and waits for the first page load, keeping the controller for lifecycle steps. Each test
 * then drives the WebViewClient, the WebChromeClient, the bridge or the activity callbacks
 * directly, and checks URLs, started intents, dialogs and toasts through Robolectric shadows.
 * Together they cover unpacking the web package, the custom link schemes, the file chooser, the
 * load-error retry and the serving of resources from the package or the disk cache.
 */
package com.lanrevan.urlfilter.activity;

import static com.lanrevan.urlfilter.TestApp.idleUntil;
import static com.lanrevan.urlfilter.TestApp.loadedUrl;
import static com.lanrevan.urlfilter.TestApp.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanrevan.urlfilter.R;
import com.lanrevan.urlfilter.TestApp;
import com.lanrevan.urlfilter.utils.AppHelper;
import com.lanrevan.urlfilter.utils.Consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Kept so closeClearsAppHelper can drive pause, stop and destroy.
     */
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity activity;
    private WebView webView;
    private WebViewClient client;
    private String home;

    @Before
    public void start() throws Exception {
        home = TestApp.base(server);
        controller = TestApp.start(server, TestApp.update("9000", 2));
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // Captured once; tests call its callbacks as the WebView would.
        client = shadowOf(webView).getWebViewClient();
        idleUntil(() -> loadedUrl(webView) != null);
    }

    /**
     * The splash counts as up only while layout_main holds exactly two children and the second is
     * an ImageView.
     */
    private boolean splashShown() {
        ViewGroup layout = activity.findViewById(R.id.layout_main);
        return layout.getChildCount() == 2 && layout.getChildAt(1) instanceof ImageView;
    }

    /**
     * After setup, the bundled web package is unpacked under files/webres, and Consts holds the
     * app ID, the home path and the home URLs from the stored appInfo. The splash and a
     * ProgressDialog are showing.
     */
    @Test
    public void startUnpacksPackageReadsConfigAndShowsSplash() throws Exception {
        assertTrue(new File(activity.getFilesDir(), "webres/app.css").isFile());
        assertEquals("10001", Consts.AppID);
        assertEquals("/index.html", Consts.HomeUrlPath);
        assertEquals(Arrays.asList(home), Consts.homeUrlArray);
        assertTrue(splashShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The user agent keeps the platform string and gains a "; WebApp/1.0.0" suffix.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; WebApp/1.0.0"));
        assertTrue(shadowOf(webView).getJavascriptInterface("jsbridge") instanceof JSInterface);
    }

    /**
     * The update check is a POST-style request to /login/getappupdate with an OS type of 2 and the
     * language in a JSON body. Its older answer leads to home + HOME_URL_PATH loading.
     */
    @Test
    public void updateCheckWithOlderVersionLoadsHomePage() throws Exception {
        RecordedRequest request = server.takeRequest();
        assertEquals("/login/getappupdate", request.getPath());
        assertEquals("{\"os_type\":2,\"language\":\"en\"}", request.getBody().readUtf8());
        assertEquals(home + "/index.html", loadedUrl(webView));
    }

    @Test
    public void bridgeCallEndsSplash() throws Exception {
        ((JSInterface) shadowOf(webView).getJavascriptInterface("jsbridge")).hideSplashView();
        // Awaited rather than checked at once, since the bridge call can arrive off the main
        // thread and post its work. Afterwards the hud field is cleared and the progress dialog is
        // dismissed.
        idleUntil(() -> !splashShown());
        assertNull(activity.hud);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With checkActivities(true), starting an activity that nothing resolves fails, so the app
     * falls back to an install toast. Once the package is installed, all three video-link forms
     * map to the same deep link built from the numeric video ID (123). Links without a video ID,
     * other hosts and tel: return false, so the WebView handles them.
     */
    @Test
    public void tiktokLinksOpenTheAppOrAskToInstallIt() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.tiktok.com/v/6800000000000000001.html"));
        assertTrue(ShadowToast.showedToast("Please Install Tiktok"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        PackageInfo tiktok = new PackageInfo();
        tiktok.packageName = "com.zhiliaoapp.musically";
        shadowOf(activity.getPackageManager()).installPackage(tiktok);
        // Drops intents from earlier steps so each getNextStartedActivity below is the deep link
        // for that link.
        shadowOf(activity).clearNextStartedActivities();
        for (String link : new String[]{"https://m.tiktok.com/v/123.html", "https://www.tiktok.com/@a/video/123",
                "https://www.tiktok.com/share/video/123/"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            assertEquals(link, "snssdk1180://aweme/detail/123", shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.tiktok.com/@a"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/page"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "tel:1"));
    }

    /**
     * The link is consumed even while the permission is missing: the first tap only asks for
     * storage, and the picker opens only once storage is granted.
     */
    @Test
    public void openphotoAsksForStorageThenOpensPicker() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "openphoto://pick"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(client.shouldOverrideUrlLoading(webView, "openphoto://pick"));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Worked example: backslash becomes \\, the quote becomes \', the newline and carriage return
     * become \n and \r, and % becomes %25, so "e%27" reaches the page as "e%2527".
     */
    @Test
    public void getcodePassesEscapedClipboardToPage() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("code", "a\\b'c\nd\re%27"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "getcode://x"));
        assertEquals("javascript:getUrlCode('a\\\\b\\'c\\nd\\re%2527')", loadedUrl(webView));
    }

    @Test
    public void opennewOpensAddressOutsideTheApp() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "opennew://https://example.org/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/page", intent.getDataString());
    }

    @Test
    public void fileInputGetsThePickedPhotoOrNullWhenCancelled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts as a non-null empty array, so a null after cancelling proves the callback ran
        // with null.
        Uri[][] chosen = {{}};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked Uri comes back as the single element of the array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);
    }

    /**
     * A home domain with a 404 shows about:blank and a retry dialog, and retry moves on to the
     * added second domain. A connection error on the home page also ends on that domain after
     * retry.
     */
    @Test
    public void homeDomainLoadErrorsShowRetryDialog() throws Exception {
        String next = "http://home2.example";
        Consts.homeUrlArray.add(next);
        client.onReceivedHttpError(webView, request(home + "/index.html"),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals("about:blank", loadedUrl(webView));
        clickRetry();
        assertEquals(next, loadedUrl(webView));

        client.onReceivedError(webView, -2, "offline", home + "/index.html");
        clickRetry();
        assertEquals(next, loadedUrl(webView));

        // Errors for another host or a data: URL leave the loaded page alone, with no blank page
        // and no dialog.
        client.onReceivedError(webView, -2, "offline", "https://example.org/x.js");
        client.onReceivedError(webView, -2, "offline", "data:,x");
        assertEquals(next, loadedUrl(webView));
    }

    /**
     * Idles first because the dialog is posted, then idles again after the click so the reload has
     * run before the caller checks the URL.
     */
    private void clickRetry() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常，请重试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jsAlertShowsNativeDialog() {
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, home, "hello", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // True without any click, so the JsResult is confirmed as soon as the dialog is shown, not
        // when its button is pressed.
        assertTrue(confirmed[0]);
    }

    @Test
    public void backTwiceLeaves() {
        // The first press only shows a toast; a second press leaves, as the assertions after it
        // show.
        activity.onBackPressed();
        assertEquals("再按一次确认退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upFinishes() {
        // The Up item (android.R.id.home) is consumed and finishes the activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    /**
     * app.css is served from the unpacked package. data.json is fetched once and the second call
     * is served from the disk cache because of max-age=600. The four excluded kinds of URL return
     * null so the WebView loads them itself.
     */
    @Test
    public void webResourcesComeFromPackageOrDiskCache() throws Exception {
        // Baseline taken after the update check, so exactly one more request, the first data.json,
        // is expected.
        int requests = server.getRequestCount();
        assertEquals(read(new FileInputStream(new File(activity.getFilesDir(), "webres/app.css"))),
                read(client.shouldInterceptRequest(webView, request(home + "/app.css")).getData()));
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600").setBody("{\"a\":1}"));
        for (int i = 0; i < 2; i++) {
            assertEquals("{\"a\":1}", read(client.shouldInterceptRequest(webView, request(home + "/data.json")).getData()));
        }
        for (String url : new String[]{home + "/page.html", home + "/envInfo.js", home + "/myqcloud.com/a.json", "blob:" + home + "/b.json"}) {
            assertNull(url, client.shouldInterceptRequest(webView, request(url)));
        }
        // A second fetch or any fetch for the package file would raise the count above requests +
        // 1.
        assertEquals(requests + 1, server.getRequestCount());
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream data = in) {
            return new String(data.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void closeClearsAppHelper() {
        // Destroying the activity empties AppHelper's home URLs and Consts.reqUrlArray.
        controller.pause().stop().destroy();
        assertTrue(AppHelper.Instance().getHomeUrlArray().isEmpty());
        assertTrue(Consts.reqUrlArray.isEmpty());
    }
}
