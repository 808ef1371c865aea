/*
 * initDialog runs inside the base constructor, before the subclass's field initializers and
 * constructor body, so fields it assigns must not have initializers and values passed to the
 * subclass constructor are not yet stored. showDialog and dismissDialog check the current state,
 * so repeated calls do nothing.
 */
package cn.selbelor.carebed.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.selbelor.carebed.R;

/**
 * Wraps a Dialog built by the subclass in initDialog, which runs inside this constructor.
 */
public abstract class BaseDialog {

    protected Context context;
    protected Dialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
        dialog = initDialog(context);
    }

    public abstract Dialog initDialog(Context context);

    /**
     * Builds a full-width, content-height window placed by gravity and shown with the given
     * animation.
     */
    public Dialog initMatchDialog(View view, Context context, int gravity, int animStyle) {
        Dialog d = new Dialog(context, R.style.BaseDialogStyle);
        d.setContentView(view);
        Window window = d.getWindow();
        window.setGravity(gravity);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(animStyle);
        return d;
    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
