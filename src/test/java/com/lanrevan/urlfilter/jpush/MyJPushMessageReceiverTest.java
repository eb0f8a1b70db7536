/*
 * Calls MyJPushMessageReceiver's callbacks directly and checks the last line logged under a given
 * tag through Robolectric's ShadowLog. The first test covers registration and command results. The
 * second shows that tag, alias and mobile-number results pass to TagAliasOperatorHelper, whose
 * lines carry its own tag.
 */
package com.lanrevan.urlfilter.jpush;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyJPushMessageReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MyJPushMessageReceiver receiver = new MyJPushMessageReceiver();

    /**
     * Returns the newest message for the tag; an empty log list makes get(-1) throw.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void callbacksAreLoggedAndCommand10000NamesVendorAndToken() {
        receiver.onRegister(context, "reg1");
        assertEquals("[onRegister] reg1", lastLog("MyJPushMessageReceiver"));
        // Paired with names by index: each known platform code gives a vendor name, and 6 falls to
        // the default "unkown", spelled as the receiver logs it.
        int[] platforms = {1, 2, 3, 4, 5, 8, 6};
        String[] names = {"小米", "华为", "魅族", "OPPO", "VIVO", "FCM", "unkown"};
        for (int i = 0; i < platforms.length; i++) {
            Bundle extra = new Bundle();
            extra.putString("token", "t" + i);
            extra.putInt("platform", platforms[i]);
            receiver.onCommandResult(context, new CmdMessage(10000, extra));
            assertEquals("获取到 " + names[i] + " 的token:t" + i, lastLog("MyJPushMessageReceiver"));
        }
        receiver.onCommandResult(context, new CmdMessage(10001, new Bundle()));
        // Any other command code gets the generic prefix; 18 is the length of "[onCommandResult]
        // ", and the rest of the line is not checked.
        assertEquals("[onCommandResult] ", lastLog("MyJPushMessageReceiver").substring(0, 18));
    }

    @Test
    public void tagAliasAndMobileResultsGoToHelper() {
        // Arguments as used here are error code, tags, alias and mobile number; 0 logs success and
        // 6002 logs failure with the code.
        receiver.onTagOperatorResult(context, new JPushMessage(0, Collections.singleton("vip"), null, null));
        assertEquals("tag operation success, tags:[vip]", lastLog("TagAliasOperatorHelper"));
        receiver.onCheckTagOperatorResult(context, new JPushMessage(0, Collections.singleton("vip"), null, null));
        assertEquals("check tag operation success, tags:[vip]", lastLog("TagAliasOperatorHelper"));
        receiver.onAliasOperatorResult(context, new JPushMessage(6002, null, "bob", null));
        assertEquals("alias operation failed, errorCode:6002, alias:bob", lastLog("TagAliasOperatorHelper"));
        receiver.onMobileNumberOperatorResult(context, new JPushMessage(0, null, null, "13800000000"));
        assertEquals("mobile number operation success, mobile number:13800000000", lastLog("TagAliasOperatorHelper"));
    }
}
