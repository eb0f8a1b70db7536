// Stand-in for the CacheWebView library (ren.yale.android.cachewebviewlib), which no registry
// here serves: decides whether a request goes through the interceptor.
package ren.yale.android.cachewebviewlib;

public interface ResourceInterceptor {
    boolean interceptor(String url);
}
