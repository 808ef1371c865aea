/*
 * initDialog builds the view during the base constructor, so the text views exist when this
 * constructor fills in the content, while url and isForce are stored only afterwards and read only
 * on click. With isForce the cancel button is hidden, back and outside taps are ignored, and
 * update opens the url but leaves the dialog open.
 */
package cn.selbelor.carebed.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseDialog;

/**
 * Offers a newer version; update opens its download url. A forced update cannot be dismissed.
 */
public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_version_content;
    private TextView tv_cancel;
    private String url;
    private boolean isForce;

    public VersionUpdateDialog(Context context, String content, String url, boolean isForce) {
        super(context);
        this.url = url;
        this.isForce = isForce;
        tv_version_content.setText(content);
        if (isForce) {
            tv_cancel.setVisibility(View.GONE);
            dialog.setCancelable(false);
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_version_update, null);
        tv_version_content = view.findViewById(R.id.tv_version_content);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        view.findViewById(R.id.tv_update).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Dialog);
    }

    @Override
    public void onClick(View v) {
        // Update opens the url with ACTION_VIEW; in a forced update it returns so the dialog stays
        // up, and any other click ends in dismissDialog.
        if (v.getId() == R.id.tv_update) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (isForce) return;
        }
        dismissDialog();
    }
}
