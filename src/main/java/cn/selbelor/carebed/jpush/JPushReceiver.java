/*
 * Receives JPush callbacks and mostly logs them: a tapped notification opens MessageListActivity
 * in a new task, notification-button taps are sorted by their action extra and logged, and an
 * arriving notification has its nested extras JSON parsed. A single static MediaPlayer, shared by
 * every receiver instance, backs playSound, which loads a raw resource and plays it on the ring
 * stream. Tag, alias and mobile-number results are passed on to the base receiver, the alias
 * result after logging its alias, error code and sequence.
 */
package cn.selbelor.carebed.jpush;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.selbelor.carebed.activity.MessageListActivity;
import cn.selbelor.carebed.utils.MyUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends JPushMessageReceiver {

    private static final String TAG = "TAG";

    /**
     * One player for all receiver instances, since the system makes a new receiver for each
     * broadcast; playSound resets it before each use so repeated calls reuse the same player.
     */
    private static final MediaPlayer mp = new MediaPlayer();
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Custom messages are only logged: once to the system log with the extras, then title,
        // body and extras through MyUtils.log.
        Log.e(TAG, "[onMessage] "+customMessage.extra);
        MyUtils.log("onmessage::::" + customMessage.title);
        MyUtils.log("onmessage::::" + customMessage.message);
        MyUtils.log("onmessage::::" + customMessage.extra);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] "+notificationMessage);

        MyUtils.log("onNotifyMessageOpened::::" + notificationMessage.notificationTitle);
        MyUtils.log("onNotifyMessageOpened::::" + notificationMessage.notificationContent);
        MyUtils.log("onNotifyMessageOpened::::" + notificationMessage.notificationExtras);

        Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
        //打开自定义的Activity
        Intent i = new Intent(context, MessageListActivity.class);
        // The context here is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; setFlags also replaces any other flags already on the intent.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        // Which button was pressed is told only by this string, read from the intent extras under
        // this key.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // Without an extra no button can be matched, so the method logs and returns.
            Log.e(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Each of the three known extras, and any other value, only produces a log line; no other
        // action is taken.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private boolean isEmpty(String s) {
        if (null == s)
            return true;

        if (s.length() == 0)
            return true;

        if (s.trim().length() == 0)
            return true;

        return false;
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] "+notificationMessage);

        try {
            // notificationExtras is itself JSON whose "extra" field holds a second JSON object as
            // a string, so it is parsed twice; a missing field or malformed text at either step
            // throws JSONException, which is caught and printed.
            JSONObject json = new JSONObject(notificationMessage.notificationExtras);
            String extras = json.getString("extra");
            JSONObject extraJson = new JSONObject(extras);
            // 读取通知类型 flag，目前未使用
            extraJson.optInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //播放默认的提示音
    public void playSound(Context context, int raw_id) {
        try {
            // reset returns the shared player to its idle state so setDataSource can be called
            // again after an earlier playback or error.
            mp.reset();
            AssetFileDescriptor file = context.getResources().openRawResourceFd(raw_id);
            mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // The stream type only takes effect if set before prepare, so it sits between
            // setDataSource and prepare.
            mp.setAudioStreamType(AudioManager.STREAM_RING);
            // The descriptor may be closed as soon as setDataSource returns, since the player no
            // longer depends on the caller's copy.
            file.close();
            // prepare blocks until the clip is ready; any failure here or earlier, such as an
            // unknown resource id, is caught below and only printed, so nothing plays.
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        // Dismissal, registration id, connection state and command results are only logged.
        Log.e(TAG, "[onNotifyMessageDismiss] "+notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        Log.e(TAG, "[onRegister] "+s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        Log.e(TAG, "[onConnected] "+b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] "+cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Tag, tag-check and mobile-number results are handed straight to the base receiver.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        MyUtils.log("getAlias:::"+jPushMessage.getAlias());
        MyUtils.log("getErrorCode:::"+jPushMessage.getErrorCode());
        MyUtils.log("getSequence:::"+jPushMessage.getSequence());
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
