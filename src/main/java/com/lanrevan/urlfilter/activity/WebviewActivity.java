/*
 * Hosts the app's full-screen web page shell. On creation it prepares the app configuration, a
 * disk cache for web resources, crash reporting and push, shows a splash image and a spinner, then
 * requests update info; the onfinish callback either starts the update flow or loads the home URL.
 * The WebViewClient sends most resource requests through the cache interceptor and checks each
 * navigation against four URL filters, which can open the photo picker, pass clipboard text into
 * page JavaScript, or hand a URL to another app. Load errors on configured home domains blank the
 * page and show a dialog whose button reloads the current URL or moves to the next home URL. The
 * picked photo reaches the page through the shared valueCallback field, which the chrome client
 * sets and onActivityResult clears.
 */
package com.lanrevan.urlfilter.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.bugly.crashreport.CrashReport;
import com.lanrevan.urlfilter.R;
import com.lanrevan.urlfilter.bean.UpdateInfo;
import com.lanrevan.urlfilter.filter.FilterInterface;
import com.lanrevan.urlfilter.filter.GetCodeFilter;
import com.lanrevan.urlfilter.filter.OpenUrlFilter;
import com.lanrevan.urlfilter.filter.OpenphotoFilter;
import com.lanrevan.urlfilter.filter.TiktokFilterImpl;
import com.lanrevan.urlfilter.libs.LocalStorage;
import com.lanrevan.urlfilter.libs.Logger;
import com.lanrevan.urlfilter.network.NetworkResult;
import com.lanrevan.urlfilter.network.NetworkUtil;
import com.lanrevan.urlfilter.utils.AppHelper;
import com.lanrevan.urlfilter.utils.CommonUtils;
import com.lanrevan.urlfilter.utils.Consts;
import com.lanrevan.urlfilter.utils.UpdateHandler;

import java.io.File;
import java.util.List;

import ren.yale.android.cachewebviewlib.ResourceInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebviewActivity extends AppCompatActivity implements NetworkResult {
    /**
     * Loaded into the WebView when a home-domain error occurs, so the failed page is replaced
     * before the dialog appears.
     */
    private static String BLANK_URL = "about:blank";
    /**
     * Request code for the image picker started in openPhotoActivity; onActivityResult matches it
     * to deliver the chosen URI to valueCallback.
     */
    private static final int REQUEST_CHOICE_PHONE_AND_VIDEO = 1001;
    /**
     * Request code for the storage-read permission; onRequestPermissionsResult reacts to it by
     * opening the picker.
     */
    private static final int PERMISSION_CODE = 1002;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
     * newer activity's reference survives an older one's destruction.
     */
    private static WebviewActivity sContext;
    public static WebviewActivity getContext(){
        return sContext;
    }
    private static final String TAG = "WebviewActivity";
    private FrameLayout mainLayout = null;
    private ImageView splashImg = null;
    private WebView webView;
    private ClipboardManager clipboard = null;
    /**
     * URL the page is meant to show: type 4 errors reload it, type 3 errors replace it with the
     * next home URL.
     */
    private String load_url = "";
    /**
     * Created in onfinish, so the install and download paths in onActivityResult and
     * onRequestPermissionsResult rely on the config fetch having completed.
     */
    UpdateHandler updateHandler;
    /**
     * At most one spinner exists at a time, because showLoading dismisses any previous one before
     * creating a new one.
     */
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Storage and app configuration come before the cache setup, because initWebViewCache
        // reads its resource directories from AppHelper.
        LocalStorage.Instance().init(this);
        initAppCfg();
        setContentView(R.layout.activity_webview);
        initWebViewCache();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //bugly init
        CrashReport.initCrashReport(this.getApplicationContext(), Consts.BuglyAppID, false);
        CrashReport.setAppVersion(this.getApplicationContext(), Consts.AppVersion);

        mainLayout = findViewById(R.id.layout_main);
        webView = findViewById(R.id.webview);
        webViewSetup(webView);
        webView.setWebViewClient(webViewClient);
        // The splash covers the WebView until hideSplashView removes it, which also dismisses the
        // spinner.
        showSplashView();
        showLoading();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // The result arrives in onfinish, which is what first loads a page; until then nothing is
        // loaded beneath the splash.
        NetworkUtil.fetchConfig(CommonUtils.getUrlForUpdate(),this);

    }
    private void initAppCfg(){

        // AppHelper is initialized before the package is unpacked and before its configuration is
        // read; the header length and string are passed through unchanged.
        AppHelper.Instance().init(this);
        Logger.d(TAG,"headerLength = 91");
        int headerLength = 91;
        AppHelper.Instance().unzipHallPackage(this,headerLength, "9YMH7VP1P");
        AppHelper.Instance().initAppCfg();
    }
    private void initWebViewCache(){

        //进行配置
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // Cache size is 1024*1024*100 = 104,857,600 bytes, with 20-second connect and read
        // timeouts for fetched resources.
        builder.setCachePath(new File(getCacheDir(), "webcache"))
                .setCacheSize(1024*1024*100)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20);
        // 缓存的扩展名及不缓存的文件
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        // json files join the cached extensions, html is removed from them, and envInfo.js is
        // listed as never cached.
        cacheExtensionConfig.addExtension("json")
                .removeExtension("html").addNoCacheFile("envInfo.js");
        builder.setCacheExtensionConfig(cacheExtensionConfig);
        builder.setDebug(false);
        builder.setNativeResDir(AppHelper.Instance().getNativeResPath(this));
        builder.setWebResLibsDir(AppHelper.Instance().getWebResLibsPath(this));

        // 控制资源是否拦截
        builder.setResourceInterceptor(new ResourceInterceptor(){

            @Override
            public boolean interceptor(String url) {
                // Returning true for every URL lets the interceptor handle anything passed to it;
                // host-based exclusions are made earlier, in the WebViewClient.
                return true;
            }
        });
        //打开WebViewCache功能
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }
    private SharedPreferences main() {
        return getSharedPreferences("Main", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Clears the shared AppHelper state before the static reference is released.
        AppHelper.Instance().clear();
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the first clip item's text, or an empty string when there is no clipboard service,
     * no clip, no items or no text; it never returns null.
     */
    public String getTextFromClipboard(){
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null&&clipboardManager.hasPrimaryClip()) {
            if(clipboardManager.getPrimaryClip().getItemCount()>0) {
                CharSequence clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                String clipboardStr = clipText == null ? "" : clipText.toString();
                if (!TextUtils.isEmpty(clipboardStr)) {
                    return clipboardStr;
                }
            }
        }
        return "";
    }

    private WebViewClient webViewClient = new WebViewClient(){

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Logger.e(TAG, "shouldInterceptRequest url = " + url);
            // URLs containing this host fragment, and blob: URLs, skip the cache and get default
            // handling (super returns null, so the WebView loads them itself); everything else
            // goes through the cache interceptor.
            if(url.contains("myqcloud.com") || url.startsWith("blob:")){
                return super.shouldInterceptRequest(view, request);
            }else {
                return  WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        }
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The string overload serves older platform versions and applies the same exclusion
            // rule as the request-based one.
            Logger.e(TAG, "shouldInterceptRequest url 2222= " + url);
            if(url.contains("myqcloud.com") || url.startsWith("blob:")){
                return super.shouldInterceptRequest(view, url);
            }else {
                return  WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d(TAG, "WebViewClient+onPageStarted");
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(TAG, "WebViewClient+onPageFinished");
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Filters run in a fixed order, and the first match consumes the navigation by
            // returning true; if none matches, false lets the WebView load the URL normally. Fresh
            // filter instances are created for each navigation.
            Logger.e(TAG, "shouldOverrideUrlLoading url = " + url);
            FilterInterface tiktokFilterImpl = new TiktokFilterImpl();
            Uri uri = Uri.parse(url);
            // Any handling for this filter happens inside the filter itself; only its boolean
            // result is used here.
            if(tiktokFilterImpl.filter(WebviewActivity.this,uri)) return true;
            FilterInterface openphotoFilterImpl = new OpenphotoFilter();
            if(openphotoFilterImpl.filter(WebviewActivity.this,uri)){
                // The picker opens at once if storage permission is already held, otherwise after
                // the permission request returns.
                openPhotos();
                return true;
            }
            FilterInterface getClipboardFilterImpl = new GetCodeFilter();
            if(getClipboardFilterImpl.filter(WebviewActivity.this,uri)){
                String clipboardStr = WebviewActivity.this.getTextFromClipboard();
                try{
                    Logger.v(TAG,"clipboardStr = " + clipboardStr);
                    // Text is escaped for a single-quoted JS argument: backslashes first, so later
                    // escapes are not doubled, then quotes and line breaks, and % becomes %25
                    // because javascript: URLs are percent-decoded before they run. For example,
                    // a'b% becomes a\'b%25, and getUrlCode receives a'b%.
                    if(clipboardStr!= "") {
                        // 转义后作为JS字符串参数传入
                        String jsArg = clipboardStr.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
                        webView.loadUrl("javascript:getUrlCode('"+jsArg+"')");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // On an exception the method returns false, so the WebView falls back to
                    // loading the URL itself.
                    return  false;
                }
                return true;
            }
            FilterInterface openUrlFilterImpl = new OpenUrlFilter();
            if(openUrlFilterImpl.filter(WebviewActivity.this,uri)){
                openUrl(url.substring("opennew://".length()));
                return true;
            }
            return false;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.e(TAG, "-------------------errorResponse::"+errorResponse.toString());

            int code = errorResponse.getStatusCode();
            // Only 404 and 500 responses lead to a type 3 dialog, which moves to the next home
            // URL; other status codes are only logged. Subresource errors arrive here too, and
            // showErrorDialog ignores them unless their host is a home domain.
            if(404 == code || 500 == code){
                showErrorDialog(3,request.getUrl().toString());
            }
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e(TAG , "****************onReceivedError error::"+ failingUrl);
            // The older overload maps every error to type 4, which reloads load_url.
            showErrorDialog(4,failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.e(TAG, "****************error::"+error.toString());
            // The newer overload also uses type 4, so a network error retries the same URL instead
            // of rotating hosts.
            showErrorDialog( 4,request.getUrl().toString());
        }

    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow finishes the activity instead of stepping back through web
        // history.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openPhotos() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The picker is not opened here; onRequestPermissionsResult opens it after the user
            // answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
        } else {
            openPhotoActivity();
        }
    }
    private void openUrl(String url) {
        // Posted to the UI thread, so the method can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful pick sends the URI to the page as a one-element array, and a cancelled pick
        // sends null. Either way the callback is cleared so it is answered only once, and the
        // page's file input can be used again.
        if(resultCode == Activity.RESULT_OK){
            if(REQUEST_CHOICE_PHONE_AND_VIDEO == requestCode) {
                Uri result =intent.getData();
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(new Uri[]{result});
                    valueCallback = null;
                }
            } else if (Consts.REQUEST_CODE_INSTALL == requestCode) {
                // Returning from the install request code hands control back to the update handler
                // to install.
                updateHandler.install();
            }
        } else if (REQUEST_CHOICE_PHONE_AND_VIDEO == requestCode && valueCallback != null) {
            valueCallback.onReceiveValue(null);
            valueCallback = null;
        }
    }

    /**
     * Set by onShowFileChooser and consumed once, then reset to null, in onActivityResult.
     */
    public ValueCallback<Uri[]> valueCallback;
    private void openPhotoActivity() {
        // GET_CONTENT with an image-only MIME type list limits the picker to pictures.
        Intent goToPhotoAlbum = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        goToPhotoAlbum.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        startActivityForResult(goToPhotoAlbum, REQUEST_CHOICE_PHONE_AND_VIDEO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults!= null) {
            if (requestCode == PERMISSION_CODE) {
                openPhotoActivity();
            } else if (requestCode == Consts.REQUEST_CODE_EXTERNAL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限回调处理
                updateHandler.downLoadFile();
        }
        }
    }
    public void showSplashView() {
        splashImg = new ImageView(this);
        Drawable drawable = this.getResources().getDrawable(R.drawable.splash_img);
        splashImg.setScaleType(ImageView.ScaleType.FIT_XY);
        splashImg.setBackground(drawable);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // Real metrics include the system bars, so the splash is sized to the whole physical
        // screen. It is added last to the FrameLayout, so it draws above the WebView.
        display.getRealMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(realWidth,realHeight);
        splashImg.setLayoutParams(params);
        mainLayout.addView(splashImg);
    }
    public void hideSplashView() {
        hideLoading();
        if (splashImg != null) {
            // Removal is posted to the UI thread, so hideSplashView can be called from another
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainLayout.removeView(splashImg);
                    splashImg = null;
                }
            });
        }
    }


    //检查url是否是配置域名的url
    private boolean checkIsHomeDomain(String checkUrl){
        List<String> homeUrls = AppHelper.Instance().getHomeUrlArray();
        int listSize = homeUrls.size();
        boolean bIsHomeDomain = false;
        for(int i = 0;i < listSize;i++){

            String homeDomain = getUrlHost(homeUrls.get(i));
            String checkDomain = getUrlHost(checkUrl);
            if(checkDomain != null && checkDomain.equals(homeDomain))
                bIsHomeDomain = true;
        }
        return bIsHomeDomain;
    }


    //解析主机
    private String getUrlHost(String url) {

        String host = "";

        try {
            Uri iUrl = Uri.parse(url);
            // getHost returns null for URLs without a host, such as about:blank, so callers must
            // expect null as well as the empty default.
            host = iUrl.getHost();
        } catch (Exception e) {

        }

        return host;
    }
    //webview加载时，url发生错误提示弹窗
    private void showErrorDialog( final int type ,String error_url){
        // Errors from hosts other than the home domains are only logged, so a failing third-party
        // resource does not interrupt the page.
        if(checkIsHomeDomain(error_url)){
            webView.loadUrl(BLANK_URL);
            WebviewActivity.this.runOnUiThread(new Runnable(){
                public void run(){

                    // The reload happens only when the button is tapped; dismissing the dialog any
                    // other way leaves the blank page shown.
                    new AlertDialog.Builder(WebviewActivity.this).setTitle("提示").setMessage("网络异常，请重试").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            webviewError(type);
                        }
                    }).create().show();
                }
            });

        } else {
            Logger.e(TAG, "showErrorDialog no home domain url = " + error_url);
        }

    }

    //出错后重新加载：3 切换到下一个首页地址，4 重新加载当前地址
    private void webviewError(int type){
        // The spinner shows before the reload. Type 3 advances load_url to the next home URL, type
        // 4 keeps it, and any other type only shows the spinner.
        showLoading();
        if(type == 3){
            load_url = AppHelper.Instance().getNextHomeUrl();
            webview_load_url(load_url);
        } else if(type == 4){
            webview_load_url(load_url);
        }
    }

    //监听再按一次退出程序
    private long firstPressedTime;
    @Override
    public void onBackPressed() {
        long secondPressedTime = System.currentTimeMillis();

        // Two presses within 2000 ms exit; otherwise the toast shows and the timer restarts.
        // firstPressedTime starts at 0, so the first press always shows the toast. A press at t
        // followed by one at t+1500 exits; one at t+2500 shows the toast again.
        if (secondPressedTime - firstPressedTime < 2000) {
            super.onBackPressed();

        } else {
            Toast.makeText(this, "再按一次确认退出", Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        }
    }

    //webview初始化设置
    private void webViewSetup(WebView view){

        // Exposes JSInterface to every page loaded in this WebView under the JavaScript name
        // jsbridge.
        view.addJavascriptInterface(new JSInterface(this), "jsbridge");
        view.setWebChromeClient(webChromeClient);
        view.setWebViewClient(webViewClient);
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The WebView's own cache is turned off, leaving caching to the interceptor set up in
        // initWebViewCache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        String s = webSettings.getUserAgentString();
        // Appends "; WebApp/" plus the app version to the default user agent, so pages can tell
        // they run inside this app.
        s = s + "; WebApp/" + Consts.AppVersion;

        webSettings.setUserAgentString(s);
    }

    private void webview_load_url(String url){

        Logger.e(TAG, "webview_load_url = " + url);
        // Every tracked load records its start time in AppHelper before loading.
        AppHelper.Instance().setWebViewStartTime(System.currentTimeMillis());
        webView.loadUrl(url);
    }

    private void showLoading() {
        hideLoading();
        hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("加载中")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .show();
        hud.show();
    }

    private void hideLoading() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }

    @Override
    public void onfinish(UpdateInfo updateInfo) {

        // load_url is set to the home URL before any checks, so later type 4 errors have a target
        // even when the update flow runs instead.
        String defaultUrl = CommonUtils.getHomeUrl();
        load_url = defaultUrl;
        updateHandler = new UpdateHandler(updateInfo,this);
        try{
            // The page loads directly when there is no version info. An update runs only when the
            // status is 2 and the server version is greater than the app's. With an app version of
            // 5, "7" with status 2 calls process(); "7" with status 1 loads home; "v7" throws
            // NumberFormatException, and the catch loads home.
            if(updateInfo == null || updateInfo.getVersion() == null){
                webview_load_url(defaultUrl);
                return;
            }
            //接口中返回的版本
            int appVersion = Consts.APP_VERSION;
            int newVersion = Integer.parseInt(updateInfo.getVersion());

            int status = updateInfo.getStatus();
            //如果新版本大于APP本身版本，则自请求更新策略
            if (status == 2 && newVersion > appVersion) {
                // The update handler takes over, and no page is loaded on this path.
                updateHandler.process();
            } else {
                webview_load_url(defaultUrl);
            }
        }catch (Exception  e){
            e.printStackTrace();
            webview_load_url(defaultUrl);
        }


    }

    private WebChromeClient webChromeClient = new WebChromeClient(){

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is shown natively, and the result is confirmed at once, so page JavaScript
            // continues without waiting for a tap.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
            alertBuilder.setMessage(message).setPositiveButton("确定", null);
            alertBuilder.setCancelable(false);
            alertBuilder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            Logger.i(TAG, "网页标题:"+title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the app will deliver the result. The callback is
            // stored after openPhotos, which is fine because the picker result always arrives
            // later, in onActivityResult.
            openPhotos();
            valueCallback = filePathCallback;
            return true;
        }


        //重写WebChromeClient的onConsoleMessage()方法，即可获取console的输出
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.d(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            // Returning true marks the message as handled, so the WebView's default console
            // logging is skipped.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    public void loadDefaultHomeUrl(){
        // load_url is reset, so a later type 4 error reloads the home URL.
        load_url = CommonUtils.getHomeUrl();
        webview_load_url(load_url);
    }
    /**
     * Unlike webview_load_url, load_url is left unchanged, so a later type 4 reload returns to the
     * previously tracked URL; the WebView is null-checked in case this runs before onCreate.
     */
    public void loadUrl(String url){
        AppHelper.Instance().setWebViewStartTime(System.currentTimeMillis());
        if(webView != null){
            webView.loadUrl(url);
        }
    }
}
