/*
 * Shows a message with a confirm button and a cancel button whose labels and confirm color can be
 * changed through chainable setters. The constructor and setters write to views that initDialog
 * looks up. onClick dismisses the dialog, then reports 0 for close or cancel and 1 for confirm.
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

public class NoticeMsgDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;
    private TextView tv_cancel;
    private View v_middle_line;
    private TextView tv_sure;

    /**
     * content fills the notice view created in initDialog, which must exist by this line.
     */
    public NoticeMsgDialog(Context context, String content, DialogCallback callback) {
        super(context);
        this.callback = callback;
        tv_notice_text.setText(content);
    }
    /**
     * The setters return this so calls can be chained before showDialog.
     */
    public NoticeMsgDialog setRightText(String rightText){
        tv_sure.setText(rightText);
        return this;
    }
    public NoticeMsgDialog setRightTextColor(int color){
        tv_sure.setTextColor(color);
        return this;
    }
    public NoticeMsgDialog setCancelText(String cancelText){
        tv_cancel.setText(cancelText);
        return this;
    }

    /**
     * Shows the dialog and then hides the cancel button and the divider beside it, so only the
     * close icon and confirm remain.
     */
    public void showDialog(boolean isShowCancel){
        super.showDialog();
        tv_cancel.setVisibility(View.GONE);
        v_middle_line.setVisibility(View.GONE);
    }
    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_normal_notice, null);
        v_middle_line = view.findViewById(R.id.v_middle_line);
        tv_notice_text = view.findViewById(R.id.tv_notice_text);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_sure = view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        dismissDialog();
        switch(v.getId()){
            case R.id.iv_close:
            case R.id.tv_cancel:
                // Close and cancel both report 0, so a caller cannot tell them apart.
                if (callback != null){callback.onCallBack(0);}
                break;
            case R.id.tv_sure:
                // Confirm reports 1.
                if (callback != null){callback.onCallBack(1);}
                break;
        }
    }
}
