/*
 * Loading dialog that inflates its wait layout in onCreate. On each show, it copies any text set
 * through setText into the layout's tv_text view. Call setText before show, because a change made
 * while the dialog is showing appears only at the next show.
 */
package cn.selbelor.carebed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.selbelor.carebed.R;

public class WaitDialog extends Dialog {
       private String text;
       View contentView;
       /**
        * Applies DialogTheme, keeps outside taps from closing the dialog and removes the title.
        * requestWindowFeature must run before content is set, and content is set later in
        * onCreate.
        */
       public WaitDialog(Context context) {
              super(context, R.style.DialogTheme);
              setCanceledOnTouchOutside(false);
              requestWindowFeature(Window.FEATURE_NO_TITLE);
       }

       @Override
       public void show() {
              super.show();


              // contentView is null until onCreate runs. The first super.show triggers onCreate,
              // so contentView is set by this point.
              if (contentView != null)
                     {
                     TextView tvText = (TextView) contentView.findViewById(R.id.tv_text);
                     // Null or empty text leaves whatever the layout or an earlier show put there.
                     if (tvText != null && !TextUtils.isEmpty(text))
                            {
                            tvText.setText(text);
                            }
                     }
              }

       public void setText(String text) {
              this.text = text;

       }

       /**
        * These constructors skip the theme, no-title and outside-touch settings of the first
        * constructor.
        */
       public WaitDialog(Context context, int themeResId) {
              super(context, themeResId);
       }

       protected WaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
              super(context, cancelable, cancelListener);
       }

       @Override
       protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              contentView = View.inflate(getContext(), R.layout.wait_dialog, null);
              setContentView(contentView);
       }
}
