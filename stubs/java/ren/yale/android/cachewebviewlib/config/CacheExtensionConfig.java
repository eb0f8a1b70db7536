// Stand-in for the CacheWebView library's config (see WebViewCacheInterceptor): the file
// extensions that are cached on disk, and the files that never are.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "mp3", "mp4", "wav", "ogg"));
    private final Set<String> noCacheFiles = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase());
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(extension.toLowerCase());
        return this;
    }

    public CacheExtensionConfig addNoCacheFile(String fileName) {
        noCacheFiles.add(fileName);
        return this;
    }

    public boolean canCache(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && !noCacheFiles.contains(fileName)
                && extensions.contains(fileName.substring(dot + 1).toLowerCase());
    }
}
