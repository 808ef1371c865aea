/*
 * Asks the user to confirm an action. The title, the confirm label and the text gravity can be
 * set, and the cancel button can be hidden. The constructor and setters write to views that
 * initDialog looks up. onClick dismisses first and sends 1 to the callback only on confirm.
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

public class Sure2DeleteDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_notice_text;
    private DialogCallback callback;
    private String content;
    private TextView tv_dialog_title;
    private TextView tv_cancel;
    private TextView tv_sure;

    /**
     * The content argument fills the notice text view; use setTitleText for the
     * heading.
     */
    public Sure2DeleteDialog(Context context, String content, DialogCallback callback) {
        super(context);
        this.content = content;
        this.callback = callback;
        tv_notice_text.setText(content);
    }

    /**
     * Visibility is set before super.showDialog, so the dialog appears already laid out.
     */
    public void showDialog(boolean isShowCancel){
        if(isShowCancel){
            tv_cancel.setVisibility(View.VISIBLE);
        }else{
            tv_cancel.setVisibility(View.GONE);
        }
        super.showDialog();
    }
    /**
     * The setters return this so calls can be chained before showDialog.
     */
    public Sure2DeleteDialog setRightText(String rightText){
        tv_sure.setText(rightText);
        return this;
    }

    public Sure2DeleteDialog setTitleText(String titleText) {
        tv_dialog_title.setText(titleText);
        return this;
    }

    /**
     * Takes Gravity constants such as Gravity.CENTER or Gravity.START.
     */
    public Sure2DeleteDialog setContentGravity(int gravity) {
        tv_notice_text.setGravity(gravity);
        return this;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        tv_notice_text = view.findViewById(R.id.tv_notice_text);
        tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_sure = view.findViewById(R.id.tv_sure);
        // Only cancel and confirm get listeners; unlike the other dialogs, there is no close-icon
        // path.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        dismissDialog();
        switch(v.getId()){
            // Cancel sends no callback, so callers learn only of confirmation.
            case R.id.tv_cancel:
                break;
            case R.id.tv_sure:
                if (callback != null){callback.onCallBack(1);}
                break;
        }
    }
}
