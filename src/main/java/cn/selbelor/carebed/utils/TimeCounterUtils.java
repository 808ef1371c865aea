package cn.selbelor.carebed.utils;

import android.content.Context;
import android.os.CountDownTimer;

import cn.selbelor.carebed.framework.DialogCallback;

/**
 * Plain countdown; when it finishes it reports 1 to the callback, if one was given.
 */
public class TimeCounterUtils extends CountDownTimer {

    private final DialogCallback callback;

    public TimeCounterUtils(Context ctx, long millisInFuture, long countDownInterval, DialogCallback callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            // Only the end is reported, since onTick does nothing. Counting starts with start().
            callback.onCallBack(1);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
