// Stand-in for the JPush Android SDK's entry point, which no Java registry here serves and whose
// push service can't be had: it takes the calls and connects to nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
