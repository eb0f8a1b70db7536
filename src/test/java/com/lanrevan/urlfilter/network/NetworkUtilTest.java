package com.lanrevan.urlfilter.network;

import static com.lanrevan.urlfilter.TestApp.idleUntil;
import static com.lanrevan.urlfilter.TestApp.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.lanrevan.urlfilter.R;
import com.lanrevan.urlfilter.TestApp;
import com.lanrevan.urlfilter.activity.WebviewActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void offlineShowsDialogWhoseButtonAsksAgain() throws Exception {
        String base = TestApp.base(server);
        TestApp.reset(new String[]{base}, new String[]{base});
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        idleUntil(() -> "网络异常，请重试-H0".equals(dialogMessage()));
        assertEquals(0, server.getRequestCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        server.enqueue(new MockResponse().setBody(TestApp.update("9000", 1)));
        clickOk();
        WebView webView = activity.findViewById(R.id.webview);
        idleUntil(() -> loadedUrl(webView) != null);
        assertEquals("/login/getappupdate", server.takeRequest().getPath());
    }

    @Test
    public void eachFailureRetriesOnNextAppUrlAndThirdLoadsHome() throws Exception {
        String base = TestApp.base(server);
        TestApp.reset(new String[]{base + "/home"}, new String[]{base + "/a", base + "/b"});
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();

        idleUntil(() -> "网络异常，请重试-D1".equals(dialogMessage()));
        assertEquals("/a/login/getappupdate", server.takeRequest().getPath());
        clickOk();
        idleUntil(() -> "网络异常，请重试-D2".equals(dialogMessage()));
        assertEquals("/b/login/getappupdate", server.takeRequest().getPath());
        clickOk();
        WebView webView = activity.findViewById(R.id.webview);
        idleUntil(() -> loadedUrl(webView) != null);
        assertEquals(3, server.getRequestCount());
        assertEquals(base + "/home/index.html", loadedUrl(webView));
    }
}
