/*
 * Posts a JSON body carrying the OS type and locale language to a config URL on a new thread. It
 * turns the reply's "code" and "data" fields into an UpdateInfo, stores that in BeanManager and
 * then hands it to the activity's onfinish on the UI thread. With no connection it shows a dialog
 * that retries the same URL instead. Request failures go through startRetry, which raises a static
 * failure counter and either offers a retry against AppHelper's next request URL or, once the
 * counter reaches 3, calls the activity's loadDefaultHomeUrl.
 */
package com.lanrevan.urlfilter.network;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.lanrevan.urlfilter.activity.WebviewActivity;
import com.lanrevan.urlfilter.bean.AppConfig;
import com.lanrevan.urlfilter.bean.BeanManager;
import com.lanrevan.urlfilter.bean.UpdateInfo;
import com.lanrevan.urlfilter.libs.Logger;
import com.lanrevan.urlfilter.utils.AppHelper;
import com.lanrevan.urlfilter.utils.CommonUtils;
import com.lanrevan.urlfilter.utils.Consts;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.utils.NetUtils;

public class NetworkUtil {

    private static String TAG = "NetworkUtil";
    private static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/json");
    /**
     * Failure count shared by all fetchConfig calls; only startRetry raises it, so the offline
     * dialog's retry leaves it unchanged.
     */
    private static int retryTimes = 0;
    /**
     * The activity must be both a WebviewActivity, for runOnUiThread and loadDefaultHomeUrl, and a
     * NetworkResult, for the callback; url is the full endpoint that is posted to.
     */
    public static <T extends WebviewActivity & NetworkResult> void fetchConfig(final String url, final T activity){
        if (!NetUtils.isConnected(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle("提示").setMessage("网络异常，请重试-H0")
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchConfig(url,activity);
                                }
                            }).create().show();
                }
            });
            return;
        }

        // execute() blocks, so the request runs on a fresh thread and every UI step is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts with default content and is delivered even when the server's code is not
                // a success, so onfinish can receive an unfilled UpdateInfo.
                final UpdateInfo info = new UpdateInfo();
                AppConfig cfg = new AppConfig();
                try {
                    // A new client is built for each call; a connect or read taking over 10
                    // seconds throws into the outer catch and so into startRetry.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .readTimeout(10L, TimeUnit.SECONDS)
                            .build();
                    Map requestMap = new HashMap();
                    requestMap.put("os_type", Consts.OS_TYPE_ANDROID);
                    requestMap.put("language",CommonUtils.getLanguage());
                    String requestData = JSONObject.toJSONString(requestMap);
                    Logger.e(TAG,"url = " + url + " requestData = " + requestData);
                    RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, requestData);
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    // isSuccessful accepts any 2xx code.
                    if (!response.isSuccessful()) {
                        Logger.e(TAG,"(response.isSuccessful() = false");
                        response.close();
                        startRetry(activity);
                        return;
                    }

                    // A 204, for example, passes the isSuccessful check above but lands in the
                    // else branch below and retries.
                    if (response.code() == 200) {
                        String responseData = response.body().string();
                        Logger.e(TAG,"responseData = " + responseData);
                        Map respMap = JSONObject.parseObject(responseData, Map.class);
                        // safeGetValue yields "" when "code" is absent, and parseInt("") throws,
                        // so a missing or non-numeric code leaves statusInt at -1.
                        String status = CommonUtils.safeGetValue("code", respMap).toString();
                        int statusInt = -1;
                        try {
                            statusInt = Integer.parseInt(status);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                        if (Consts.CODE_SUCCESS == statusInt) {
                            // If "data" is absent, safeGetValue returns "", the cast throws and
                            // the outer catch starts a retry; an empty map is skipped and info
                            // keeps its defaults.
                            Map dataMap = (Map)CommonUtils.safeGetValue("data", respMap);
                            if(dataMap != null && dataMap.size() != 0) {
                                info.update(dataMap);
                            }
                        }
                        // Stored before the callback is posted, so BeanManager already holds this
                        // info when onfinish runs.
                        BeanManager.getInstance().setUpdateInfo(info);
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                activity.onfinish(info);
                            }
                        });
                    }
                    else {
                        Logger.e(TAG,"response.code()!=200");
                        response.close();
                        startRetry(activity);
                    }
                } catch (Exception e) {
                    // Network errors, timeouts, JSON parse errors and failed casts all end here.
                    e.printStackTrace();
                    Logger.e(TAG,"error");
                    startRetry(activity);
                }
            }
        }).start();
    }
    private static <T extends WebviewActivity & NetworkResult> void startRetry(final T activity) {
        // Incremented on the calling worker thread before the UI-thread check below reads it.
        retryTimes++;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First failure: count 1, dialog suffix D1; second: D2; third: count 3, no dialog,
                // and the default home URL loads instead.
                if(retryTimes >= 3) {
                    activity.loadDefaultHomeUrl();
                } else {
                    new AlertDialog.Builder(activity).setTitle("提示").setMessage("网络异常，请重试-D" + retryTimes)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Advances AppHelper's request-URL index first, so each retry
                                    // targets the next entry in the list, wrapping back to the
                                    // first after the last.
                                    String url = AppHelper.Instance().getNextReqUrl() + Consts.URL_TO_UPDATE;
                                    fetchConfig(url, activity);
                                }
                            }).create().show();
                }
            }
        });
    }
}
