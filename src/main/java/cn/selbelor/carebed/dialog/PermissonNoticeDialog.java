/*
 * Shows a permission notice with a single confirm button. Confirming dismisses the dialog and
 * passes 1 to the callback if there is one. No other view here gets a listener, so the callback
 * only receives 1.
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

public class PermissonNoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;

    /**
     * The notice view is assigned in initDialog and must exist when this constructor writes to it.
     */
    public PermissonNoticeDialog(Context context, String text, DialogCallback callback) {
        super(context);
        this.callback = callback;
        tv_notice_text.setText(text);
    }


    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_permission_notice, null);
        tv_notice_text = view.findViewById(R.id.tv_notice_text);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        dismissDialog();
        switch(v.getId()){
            case R.id.tv_sure:
                if (callback != null){callback.onCallBack(1);}
                break;
        }
    }
}
