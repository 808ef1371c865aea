package cn.jpush.android.api;

// Stand-in for JPush's CmdMessage: the app only logs it.
public class CmdMessage {
}
