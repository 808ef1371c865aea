/*
 * Shows the version number with a V in front, so 2.1 appears as V2.1, next to its change text. The
 * button dismisses first and then reports 1; setCallBack, which returns the dialog for chaining,
 * must be called before the button is tapped, since the click uses the field with no null check.
 */
package cn.selbelor.carebed.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.DialogCallback;

/**
 * Tells that the installed version is the newest; the button closes it and reports 1.
 */
public class NewestVersionDialog extends Dialog {

    private DialogCallback callback;

    public NewestVersionDialog(Context context, String verNo, String verUrl, boolean isForce, String verContent) {
        super(context, R.style.BaseDialogStyle);
        View view = View.inflate(context, R.layout.dialog_newest_version, null);
        ((TextView) view.findViewById(R.id.tv_version_no)).setText("V" + verNo);
        ((TextView) view.findViewById(R.id.tv_version_content)).setText(verContent);
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCallBack(1);
            }
        });
        setContentView(view);
    }

    public NewestVersionDialog setCallBack(DialogCallback callback) {
        this.callback = callback;
        return this;
    }
}
