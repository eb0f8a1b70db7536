// Stand-in for the CacheWebView library (ren.yale.android.cachewebviewlib), which no registry
// here serves. A request that the ResourceInterceptor lets through is answered from a file of the
// native res dir or the web libs dir that its path names; else one whose file is cacheable by the
// CacheExtensionConfig is fetched with OkHttp through a disk cache; anything else gives null, so
// the WebView loads it itself.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCacheInterceptor";

    private final Builder config;
    private final OkHttpClient client;

    private WebViewCacheInterceptor(Builder builder) {
        config = builder;
        client = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptRequest(url, Collections.<String, String>emptyMap());
    }

    private WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || (config.resourceInterceptor != null && !config.resourceInterceptor.interceptor(url))) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String path = String.join(File.separator, segments);
        String fileName = segments.get(segments.size() - 1);
        try {
            for (String dir : new String[]{config.nativeResDir, config.webResLibsDir}) {
                File file = new File(dir, path);
                if (dir != null && !path.isEmpty() && file.isFile()) {
                    log("local " + file);
                    return new WebResourceResponse(URLConnection.guessContentTypeFromName(fileName), "UTF-8",
                            new FileInputStream(file));
                }
            }
            if (!config.extensionConfig.canCache(fileName)) {
                return null;
            }
            Request.Builder request = new Request.Builder().url(httpUrl);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            Response response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            log((response.cacheResponse() != null ? "cache " : "net ") + url);
            MediaType type = response.body().contentType();
            String mimeType = type == null ? URLConnection.guessContentTypeFromName(fileName) : type.type() + "/" + type.subtype();
            String encoding = type == null || type.charset() == null ? "UTF-8" : type.charset().name();
            return new WebResourceResponse(mimeType, encoding, response.body().byteStream());
        } catch (IOException e) {
            log(url + " " + e);
            return null;
        }
    }

    private void log(String message) {
        if (config.debug) {
            Log.d(TAG, message);
        }
    }

    public static class Builder {
        private File cachePath;
        private long cacheSize;
        private long connectTimeoutSecond;
        private long readTimeoutSecond;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        private boolean debug;
        private String nativeResDir;
        private String webResLibsDir;
        private ResourceInterceptor resourceInterceptor;

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "cache_webview");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setNativeResDir(String nativeResDir) {
            this.nativeResDir = nativeResDir;
            return this;
        }

        public Builder setWebResLibsDir(String webResLibsDir) {
            this.webResLibsDir = webResLibsDir;
            return this;
        }

        public Builder setResourceInterceptor(ResourceInterceptor resourceInterceptor) {
            this.resourceInterceptor = resourceInterceptor;
            return this;
        }

        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
