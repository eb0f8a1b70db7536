package com.lanrevan.urlfilter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.webkit.WebView;

import com.lanrevan.urlfilter.R;
import com.lanrevan.urlfilter.utils.AppHelper;
import com.lanrevan.urlfilter.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    @Test
    public void startReadsBundledConfig() {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        assertEquals("/index.html", Consts.HomeUrlPath);
        assertEquals("http://localhost:8080", AppHelper.Instance().getCurHomeUrl());
        WebView webView = activity.findViewById(R.id.webview);
        assertNotNull(webView);
        assertNotNull(activity.getSupportActionBar());
    }
}
