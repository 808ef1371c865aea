/*
 * Runs an Alipay payment for an order string and reports the outcome to one listener. payV2 starts
 * a worker thread that calls the SDK and waits for its result map. It then posts that map to
 * mHandler, which runs on the thread that built this object and turns the status into a success or
 * failure call. Set the listener before the result arrives, because a null listener drops the
 * outcome.
 */
package cn.selbelor.carebed.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public final class AliPayV2 {

    /**
     * Read on the handler's thread when the result comes back, so replacing it during a payment
     * changes who is notified.
     */
    private OnAliPayV2ResultListener onAliPayV2ResultListener;

    /**
     * Tags the result message so handleMessage can tell it from any other message.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Activity mActivity = null;
    public AliPayV2(Activity activity){
        this.mActivity = activity;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj holds the raw result map that payV2 attached.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("TAG", "支付返回码：" + resultStatus);
                    Log.e("TAG", "支付结果：" + payResult.getResult());
                    Log.e("TAG", "支付返回：" + payResult.getMemo());
                    // Any other status, null included, is reported as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (onAliPayV2ResultListener != null) {
                            onAliPayV2ResultListener.aliPayV2Success();
                        }
                    } else {
                        if (onAliPayV2ResultListener != null) {
                            onAliPayV2ResultListener.aliPayV2Failed();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns at once; the outcome arrives later through the listener.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // The SDK call blocks until the payment finishes, so it has to stay off the UI thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void setOnAliPayV2ResultListener(OnAliPayV2ResultListener onAliPayV2ResultListener){
        this.onAliPayV2ResultListener = onAliPayV2ResultListener;
    }
    public interface OnAliPayV2ResultListener{
        void aliPayV2Failed();
        void aliPayV2Success();
    }
}
