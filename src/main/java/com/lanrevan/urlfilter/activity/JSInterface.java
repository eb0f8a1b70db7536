package com.lanrevan.urlfilter.activity;

import android.webkit.JavascriptInterface;

/**
 * The page's bridge, added as "jsbridge": the page calls it once it has loaded.
 */
public class JSInterface {
    private WebviewActivity activity;

    public JSInterface(WebviewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void hideSplashView() {
        activity.hideSplashView();
    }
}
