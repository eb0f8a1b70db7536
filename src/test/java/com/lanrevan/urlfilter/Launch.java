/*
 * Starts WebviewActivity under Robolectric and prints what it sees instead of asserting, so one
 * run can be read as a trace. It first pumps the main looper until the page loads or a second
 * dialog appears, then reports dialogs, toasts and the splash. Next it calls the bridge, and
 * finally feeds each link to the WebViewClient, printing only what changed after each tap.
 */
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
import android.widget.TextView;

import com.lanrevan.urlfilter.activity.JSInterface;
import com.lanrevan.urlfilter.activity.WebviewActivity;

import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app as the launcher would, against the backend stand-in on localhost:8080,
 * prints what the screen shows, then does what the page would: the bridge call, and a tap on each
 * link of -Dlinks=a,b (-Dclipboard=text puts text on the clipboard first).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // Up to 300 passes of 100 ms, about 30 s. Idling runs posted main-thread work, and the
        // sleep lets background requests finish. The loop stops early once a URL is loaded or two
        // dialogs have been shown.
        for (int i = 0; i < 300 && web.getLastLoadedUrl() == null && ShadowDialog.getShownDialogs().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("WebView URL: " + web.getLastLoadedUrl());
        // Every dialog ever shown is walked, but only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            StringBuilder texts = new StringBuilder("dialog:");
            collectTexts(dialog.getWindow().getDecorView(), texts);
            if (dialog.isShowing()) {
                System.out.println(texts);
            }
        }
        printToast();
        ViewGroup layout = activity.findViewById(R.id.layout_main);
        // The splash is counted as a second child of layout_main, the same test
        // WebviewActivityTest uses.
        System.out.println("splash up: " + (layout.getChildCount() > 1));
        ((JSInterface) web.getJavascriptInterface("jsbridge")).hideSplashView();
        // The bridge method may post its work, so the looper is idled before the child count is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after the bridge call, splash up: " + (layout.getChildCount() > 1));
        if (System.getProperty("clipboard") != null) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("code", System.getProperty("clipboard")));
        }
        // These hold the last permission request and the last URL, so each tap reports only new
        // ones.
        Object lastAsked = null;
        String lastUrl = web.getLastLoadedUrl();
        // Without -Dlinks, "" splits to a single empty entry, which the check below skips.
        for (String link : System.getProperty("links", "").split(",")) {
            if (link.isEmpty()) {
                continue;
            }
            // Calls the client directly, as a tap on the link would; true means the app handled
            // the URL and the WebView does not load it.
            boolean handled = web.getWebViewClient().shouldOverrideUrlLoading(webView, link);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("tap " + link + ": handled by the app " + handled);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  activity started: " + started);
            }
            // Compared by reference, so only a request object different from the last one printed
            // is reported.
            if (shadowOf(activity).getLastRequestedPermission() != lastAsked) {
                lastAsked = shadowOf(activity).getLastRequestedPermission();
                System.out.println("  permission asked: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            }
            // Objects.equals tolerates a null URL when nothing has been loaded.
            if (!Objects.equals(web.getLastLoadedUrl(), lastUrl)) {
                lastUrl = web.getLastLoadedUrl();
                System.out.println("  WebView URL: " + lastUrl);
            }
            printToast();
        }
    }

    /**
     * Reset after printing so the next step shows only its own toasts.
     */
    private static void printToast() {
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    /**
     * Depth-first walk that appends the text of each visible, non-empty TextView in layout order,
     * recursing through ViewGroup children.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
