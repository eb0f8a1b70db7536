// Stand-in for the JPush Android SDK's notification (see JPushInterface).
package cn.jpush.android.api;

public class NotificationMessage {
}
