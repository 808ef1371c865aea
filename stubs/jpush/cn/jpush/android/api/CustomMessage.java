package cn.jpush.android.api;

// Stand-in for JPush's CustomMessage (a custom, non-notification message).
public class CustomMessage {
    public String title;
    public String message;
    public String extra;
}
