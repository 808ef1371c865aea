/*
 * Shows the overtime charge for an order before payment, with the total usage time, the start time
 * and the amount, plus cancel, close and confirm actions. The constructor fills views that
 * initDialog looks up. onClick closes the dialog first and passes 1 to the callback only on
 * confirm.
 */
package cn.selbelor.carebed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.framework.BaseDialog;
import cn.selbelor.carebed.framework.DialogCallback;

public class NeedPayOrderDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_use_time;
    private TextView tv_start_time;
    private TextView tv_order_amount;
    private DialogCallback callback;

    /**
     * The text views written here are assigned in initDialog, so they must already be set when
     * super(context) returns. bean must not be null.
     */
    public NeedPayOrderDialog(Context context, OrderBean bean, DialogCallback callback) {
        super(context);
        this.callback = callback;
        if (!TextUtils.isEmpty(bean.totalTimeValue)){
            // totalTimeValue is read as minutes and the fraction is dropped. "135.7" gives 135,
            // shown as 2 hours 15 minutes, while "45" gives 45 minutes with no hour part. A
            // non-numeric value throws NumberFormatException.
            int totalMinutes = (int)Float.parseFloat(bean.totalTimeValue);
            int hours = totalMinutes / 60;
            int minute = totalMinutes %60;
            if (hours > 0){
                tv_use_time.setText("您一共使用了" +hours+"个小时" +minute + "分钟");
            }else {
                tv_use_time.setText("您一共使用了" +minute + "分钟");
            }
        }else {
            tv_use_time.setText("您一共使用了0分钟");
        }
        tv_start_time.setText(bean.startTime);
        // overtimeAmount is shown exactly as given, followed by the currency text.
        tv_order_amount.setText(bean.overtimeAmount+"元");
    }
    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_need_pay_order, null);
        tv_use_time = view.findViewById(R.id.tv_use_time);
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_order_amount = view.findViewById(R.id.tv_order_amount);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        // Close and cancel fall through to a no-op, so no callback is sent for them.
        dismissDialog();
        switch(v.getId()){
            case R.id.iv_close:
            case R.id.tv_cancel:
                break;
            case R.id.tv_sure:
                if (callback != null){callback.onCallBack(1);}
                break;
        }
    }
}
