/*
 * Turns each push SDK result for a tag, check-tag, alias or mobile-number operation into one info
 * log line under the tag "TagAliasOperatorHelper". The four public callbacks differ only in the
 * operation label and the value they append, and all of them pass through log, which reads the
 * message's error code to pick the wording.
 */
package com.lanrevan.urlfilter.jpush;

import android.content.Context;

import com.lanrevan.urlfilter.libs.Logger;

import cn.jpush.android.api.JPushMessage;

/**
 * Logs the results of the tag, alias and mobile number operations.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";
    /**
     * Single shared instance, created on the first getInstance call and then kept for the life of
     * the process.
     */
    private static TagAliasOperatorHelper instance;

    public static TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("tag", jPushMessage, "tags:" + jPushMessage.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("check tag", jPushMessage, "tags:" + jPushMessage.getTags());
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        log("alias", jPushMessage, "alias:" + jPushMessage.getAlias());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        log("mobile number", jPushMessage, "mobile number:" + jPushMessage.getMobileNumber());
    }

    /**
     * Builds "<operation> operation <result>, <value>"; for example, alias code 6002 gives "alias
     * operation failed, errorCode:6002, alias:..." and code 0 gives "... operation success, ...".
     */
    private void log(String operation, JPushMessage jPushMessage, String value) {
        int errorCode = jPushMessage.getErrorCode();
        // Zero is the only success code; any other value is printed as it came.
        String result = errorCode == 0 ? "success" : "failed, errorCode:" + errorCode;
        Logger.i(TAG, operation + " operation " + result + ", " + value);
    }
}
