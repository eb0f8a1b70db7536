package com.lanrevan.urlfilter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanrevan.urlfilter.activity.WebviewActivity;
import com.lanrevan.urlfilter.network.NetworkUtil;
import com.lanrevan.urlfilter.utils.AppHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: a new process's statics, the stored appInfo, the start and the main looper. */
public final class TestApp {

    /** The update check's answer of the backend. */
    public static String update(String version, int status) {
        return "{\"code\":0,\"data\":{\"version\":\"" + version + "\",\"app_url\":\"\",\"descs\":\"new\","
                + "\"url_type\":1,\"force\":1,\"status\":" + status + "}}";
    }

    /** Clears the statics that a new process would start without. */
    public static void reset() throws Exception {
        for (Object[] field : new Object[][]{{AppHelper.class, "instance", null}, {NetworkUtil.class, "retryTimes", 0}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    /** Clears the statics and stores appInfo with these URLs, as initAppCfg reads it. */
    public static void reset(String[] homeUrls, String[] appUrls) throws Exception {
        reset();
        JSONObject appInfo = new JSONObject();
        appInfo.put("HOME_URL", Arrays.asList(homeUrls));
        appInfo.put("APP_URL", Arrays.asList(appUrls));
        appInfo.put("HOME_URL_PATH", "/index.html");
        RuntimeEnvironment.getApplication().getSharedPreferences("Main", 0).edit()
                .putString("appInfo", appInfo.toJSONString()).commit();
    }

    /** The server's address, as HOME_URL and APP_URL give one. */
    public static String base(MockWebServer server) {
        return server.url("").toString().replaceAll("/$", "");
    }

    /** Starts the app against the server, answering the update check with the given body. */
    public static ActivityController<WebviewActivity> start(MockWebServer server, String updateBody) throws Exception {
        reset(new String[]{base(server)}, new String[]{base(server)});
        server.enqueue(new MockResponse().setBody(updateBody));
        return Robolectric.buildActivity(WebviewActivity.class).setup();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    public static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** A GET request of the page for the URL. */
    public static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(TestApp.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUrl": return Uri.parse(url);
                        case "getMethod": return "GET";
                        case "getRequestHeaders": return Collections.emptyMap();
                        default: return false;
                    }
                });
    }
}
