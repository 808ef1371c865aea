/*
 * Count-down timer for a resend button: while it ticks, the TextView shows the remaining seconds
 * and is disabled, and on finish it is re-enabled with resend text.
 */
package cn.selbelor.carebed.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CodeTimeUtils extends CountDownTimer {

    private final Context mActivity;
    private TextView button;

    public CodeTimeUtils(Context ctx, long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        mActivity = ctx;
        this.button = button;
    }

    @Override
    public void onFinish() {
        button.setText("重新发送");
        button.setEnabled(true);
        button.setTextColor(Color.parseColor("#2C9DDB"));

    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Integer division truncates, so 59500 ms left shows (59s).
        button.setText("(" + (millisUntilFinished / 1000) + "s)");

        button.setTextColor(Color.parseColor("#aaaaaa"));
        button.setEnabled(false);
    }
}
