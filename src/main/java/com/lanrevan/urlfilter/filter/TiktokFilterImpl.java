/*
 * Recognises share links whose host contains the domain checked below, extracts an id from the URL
 * path, and hands an app deep link built from that id to CommonUtils.jump2OtherApp. filter returns
 * true only on the branches where such a jump was requested.
 */
package com.lanrevan.urlfilter.filter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.lanrevan.urlfilter.utils.CommonUtils;

public class TiktokFilterImpl implements FilterInterface {

    private final static String TAG = "TiktokFilterImpl";

    @Override
    public boolean filter(Activity activity, Uri url) {

        Log.e(TAG , "url.path " + url.getPath() + " query " + url.getQuery());

        // 这里需要过滤主页分享链接
        String host = url.getHost();
        String path = url.getPath();

        if (host != null && host.contains("tiktok.com")) {

            // split drops trailing empty strings, so "/share/video/456/" gives ["", "share",
            // "video", "456"], while a path of just "/" gives an empty array, which the length
            // check rejects.
            String[] paths = url.getPath().split("/");
            if (paths.length > 0) {
                String endParam = paths[paths.length - 1];
                Log.e(TAG, "endParam = " + endParam);
                // For "/u/123.html" the last segment is "123.html" and the id is "123", the text
                // before the first dot.
                if (endParam.endsWith("html")) {
                    String uid = endParam.split("\\.")[0];
                    Log.e(TAG, "uid = " + uid);
                    jumpToTiktok(activity,uid);
                    return true;
                } else if(path.contains("/share/video/") || path.contains("/video/")){

                    String finalUid = "";
                    for(int i = paths.length -1;i >= 0;i--){
                        String s = paths[i];
                        if(s != ""){
                            finalUid = s;
                            break;
                        }
                    }

                    if( finalUid != ""){
                        Log.e(TAG , "finalUid = " + finalUid);
                        jumpToTiktok(activity,finalUid);
                        return true;
                    }

                }
            }
        }

        return false;
    }

    private void jumpToTiktok(Activity activity , String uid){

        // The id is inserted unchanged into the app-scheme URL.
        String appUrl = String.format("snssdk1180://aweme/detail/%s", uid);
        CommonUtils.jump2OtherApp(activity, appUrl, "com.zhiliaoapp.musically", "Please Install Tiktok");
    }
}
