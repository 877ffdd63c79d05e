// Stand-in for the JPush SDK (not served): a push notification; its extras are a JSON string.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
