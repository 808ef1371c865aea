/*
 * Shows a fixed usage help layout. The close icon and the commit button both just dismiss it.
 */
package cn.selbelor.carebed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseDialog;
import cn.selbelor.carebed.framework.DialogCallback;

public class UseHelperDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public UseHelperDialog(Context context) {
        super(context);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_user_help, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        return initMatchDialog(view, context,Gravity.CENTER, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        // Both wired views end here and no callback is called, so the dialog never reports a
        // result.
        dismissDialog();
    }
}
