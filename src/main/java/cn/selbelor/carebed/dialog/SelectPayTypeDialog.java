/*
 * Lets the user pick how to pay for borrowing. Two protocol links open RegistProtocolActivity with
 * flag extra 3 or 4 and leave the dialog open. The WeChat, Alipay and close choices send 1, 0 and
 * -1 to the callback and then dismiss the dialog.
 */
package cn.selbelor.carebed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.activity.RegistProtocolActivity;
import cn.selbelor.carebed.framework.BaseDialog;
import cn.selbelor.carebed.framework.DialogCallback;

public class SelectPayTypeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public SelectPayTypeDialog(Context context, DialogCallback callback) {
        super(context);
        // onClick calls callback without a null check, so it must not be null.
        this.callback = callback;
    }
    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_pay_type, null);
        view.findViewById(R.id.ll_borrow_cast).setOnClickListener(this);
        view.findViewById(R.id.tv_borrow_protocol).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_borrow_by_zfb).setOnClickListener(this);
        view.findViewById(R.id.tv_borrow_by_wx).setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The protocol links do not dismiss, so the dialog is still showing when the user
            // comes back.
            case R.id.ll_borrow_cast:
                context.startActivity(new Intent(context,RegistProtocolActivity.class).putExtra("flag",3));
                break;
            case R.id.tv_borrow_protocol:
                context.startActivity(new Intent(context,RegistProtocolActivity.class).putExtra("flag",4));
                break;
            case R.id.tv_borrow_by_wx:
                // Here the callback runs before dismissDialog, unlike the other dialogs, which
                // dismiss first.
                callback.onCallBack(1);
                dismissDialog();
                break;
            case R.id.tv_borrow_by_zfb:
                callback.onCallBack(0);
                dismissDialog();
                break;
            // Close reports -1 so a caller can tell it apart from a payment choice.
            case R.id.iv_close:
                callback.onCallBack(-1);
                dismissDialog();
                break;
        }
    }
}
