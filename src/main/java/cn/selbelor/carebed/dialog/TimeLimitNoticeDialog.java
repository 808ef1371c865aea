/*
 * Warns about the bed rental time limit, showing a message and the rental period with cancel,
 * close and confirm actions. Every wired tap dismisses the dialog, and only confirm passes 1 to
 * the callback.
 */
package cn.selbelor.carebed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseDialog;
import cn.selbelor.carebed.framework.DialogCallback;

public class TimeLimitNoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;
    private TextView tv_use_time;

    public TimeLimitNoticeDialog(Context context, String content, String time, DialogCallback callback) {
        super(context);
        this.callback = callback;
        tv_notice_text.setText(content);
        // time is shown as given, on the line after the fixed label.
        tv_use_time.setText("床位租借时间为：\n "+time);
    }


    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_time_limit, null);
        tv_notice_text = view.findViewById(R.id.tv_notice_text);
        tv_use_time = view.findViewById(R.id.tv_use_time);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        // Close has no case, so like cancel it only dismisses.
        dismissDialog();
        switch(v.getId()){
            case R.id.tv_cancel:
                break;
            case R.id.tv_sure:
                if (callback != null){callback.onCallBack(1);}
                break;
        }
    }
}
