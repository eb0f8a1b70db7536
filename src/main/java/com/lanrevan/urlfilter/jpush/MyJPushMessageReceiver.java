/*
 * Receives callbacks from the JPush library and mostly logs them. onCommandResult also pulls a
 * vendor push token and platform code out of one command's extra bundle. The tag, alias, tag-check
 * and mobile-number results are forwarded to the TagAliasOperatorHelper singleton before the base
 * class handles them.
 */
package com.lanrevan.urlfilter.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "MyJPushMessageReceiver";

    /**
     * The notification, registration and connection callbacks only log their arguments at error
     * level.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }


    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);

        // Only command code 10000 with a non-null extra bundle is inspected; every other command
        // is just logged above.
        if (cmdMessage != null &&
            cmdMessage.cmd == 10000 &&
            cmdMessage.extra != null) {
            // token and platform are read from the bundle by key; getInt yields 0 when the key is
            // absent, which falls through to the default label.
            String token = cmdMessage.extra.getString("token");
            int platform = cmdMessage.extra.getInt("platform");
            String platformName = "unkown";
            // Codes 1 to 5 and 8 map to vendor push channel names; any other code, such as 6,
            // keeps the default "unkown" label in the log.
            switch (platform) {
                case 1:
                    platformName = "小米";
                    break;
                case 2:
                    platformName = "华为";
                    break;
                case 3:
                    platformName = "魅族";
                    break;
                case 4:
                    platformName = "OPPO";
                    break;

                case 5:
                    platformName = "VIVO";
                    break;
                case 8:
                    platformName = "FCM";
                    break;
            }

            Log.e(TAG, "获取到 " + platformName + " 的token:" + token);
        }
    }

    /**
     * Each result callback hands the message to the helper first and then calls super, so the
     * helper sees it before the base class's own handling.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context,jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context,jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context,jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context,jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

}
