/*
 * Stand-in for JPush's NotificationMessage (the JPush Android SDK is not served): the fields the app
 * reads.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
