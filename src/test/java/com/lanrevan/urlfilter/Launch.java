package com.lanrevan.urlfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevan.urlfilter.activity.JSInterface;
import com.lanrevan.urlfilter.activity.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app as the launcher would, against the backend stand-in on localhost:8080,
 * prints what the screen shows, then does what the page would (the bridge call and the taps on
 * the links in -Dlinks=a,b; -Dclipboard=text puts text on the clipboard first).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && web.getLastLoadedUrl() == null && ShadowDialog.getShownDialogs().size() < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        print(activity, web);
        ((JSInterface) web.getJavascriptInterface("jsbridge")).hideSplashView();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after the bridge call, splash up: " + splashUp(activity));
        String clipboard = System.getProperty("clipboard");
        if (clipboard != null) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("code", clipboard));
        }
        Object lastAsked = null;
        String lastUrl = web.getLastLoadedUrl();
        for (String link : System.getProperty("links", "").split(",")) {
            if (link.isEmpty()) {
                continue;
            }
            boolean handled = web.getWebViewClient().shouldOverrideUrlLoading(webView, link);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("tap " + link + ": handled by the app " + handled);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  activity started: " + started);
            }
            Object asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != lastAsked) {
                System.out.println("  permission asked: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
                lastAsked = asked;
            }
            if (!java.util.Objects.equals(web.getLastLoadedUrl(), lastUrl)) {
                System.out.println("  WebView URL: " + web.getLastLoadedUrl());
                lastUrl = web.getLastLoadedUrl();
            }
            printToasts();
        }
    }

    private static void print(WebviewActivity activity, ShadowWebView web) {
        System.out.println("WebView URL: " + web.getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                StringBuilder texts = new StringBuilder();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("dialog:" + texts);
            }
        }
        printToasts();
        System.out.println("splash up: " + splashUp(activity));
    }

    private static void printToasts() {
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    private static boolean splashUp(WebviewActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.layout_main);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
