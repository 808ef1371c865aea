package cn.jpush.android.api;

// Stand-in for JPush's NotificationMessage; notificationExtras is a JSON string.
public class NotificationMessage {
    /**
     * Only three fields here; JPush's message id and notification id are absent.
     */
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
