/*
 * Shows the user agreement prompt: styled text with a tappable link to the privacy page, plus
 * agree and decline actions. onCreate sets up the window, joins five separately colored pieces
 * into one text and wires both buttons. Declining finishes the activity and ends the process.
 * Agreeing calls the listener, stores "1" under notice_protocol in private preferences and closes
 * the dialog.
 */
package cn.selbelor.carebed.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.activity.AppSettingPrivacyActivity;
import cn.selbelor.carebed.application.MyApplication;

/**
 * 用户协议对话框
 */
public class RuleDialog extends Dialog {

    /**
     * Typed as Activity rather than Context because the decline action calls finish on it.
     */
    private Activity mContext;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnSure;
    private TextView tvCancle;

    /**
     * Optional; only the agree button calls it.
     */
    private DialogViewListener listener;

    public void setDialogViewListener(DialogViewListener listener) {
        this.listener = listener;
    }

    /**
     * defStyleRes is passed straight to Dialog as its theme.
     */
    public RuleDialog(Activity context, int defStyleRes) {
        super(context, defStyleRes);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义弹出的View
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_rule, null));

        Window dialogWindow = getWindow();
        //设置显示的位置
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //去掉窗口设置的默认padding
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //当用户点击屏幕，弹出框消失
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Width is 0.85 of the default display's width in pixels, so on a 1080-pixel-wide screen
        // (int)(1080 * 0.85) gives 918. Height wraps the content.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); //为获取屏幕宽、高
        lp.width = (int) (display.getWidth() * 0.85); //宽度为屏幕宽度的0.85
        lp.height =  LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp); //设置生效

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnSure = (Button) findViewById(R.id.btn_sure);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);

        // Each piece gets its own span over its full length, so its color covers only that piece
        // once the pieces are joined.
        String welcomeStr = "欢迎使用"+mContext.getString(R.string.app_name)+"App\n\n";
        SpannableString spannableString = new SpannableString(welcomeStr);
        ForegroundColorSpan welcomeSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString.setSpan(welcomeSpan,0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String str1 = "为加强使用规范和个人信息的保护，请你务必谨慎阅读和理解“服务及软件使用协议”，“个人信息保护及隐私政策”等条款，包括绑定条款、共享信息、和未成年人保护等信息，以向你说明我们在收集，使用和保存你的信息时的处理规则。\n\n";
        SpannableString spannableString1 = new SpannableString(str1);
        ForegroundColorSpan noticeSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString1.setSpan(noticeSpan,0,spannableString1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String str2 = "请你仔细阅读并确认";
        SpannableString spannableString2 = new SpannableString(str2);
        ForegroundColorSpan promptSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString2.setSpan(promptSpan,0,spannableString2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The link piece has a ClickableSpan that opens AppSettingPrivacyActivity and a green
        // color span over the same range.
        String str3 = "《法律条款及隐私政策》";
        SpannableString spannableString3 = new SpannableString(str3);
        spannableString3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, AppSettingPrivacyActivity.class));
            }
        }, 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#01A862"));
        spannableString3.setSpan(greenSpan,0,spannableString3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String str4 = "（特别是加粗和下划线标注的内容），我们将严格按照政策内容使用和保护你的个人信息，为你提供更好的服务。";
        SpannableString spannableString4 = new SpannableString(str4);
        ForegroundColorSpan noteSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString4.setSpan(noteSpan,0,spannableString4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // SpannableStringBuilder keeps the spans of each appended piece and shifts them to their
        // new offsets.
        spannableStringBuilder.append(spannableString).append(spannableString1).append(spannableString2).append(spannableString3).append(spannableString4);

        tvContent.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // Decline cancels the dialog, finishes the activity and then calls System.exit(0), which
        // ends the whole process, so nothing runs after it.
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                mContext.finish();
                System.exit(0);
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the preference is written and before the dialog closes.
                if (null != listener) {
                    listener.onSureClick();
                }
                // apply writes in the background. The stored value is the string "1", not a
                // boolean. The static MyApplication.mApplication must be set before agree is
                // tapped.
                MyApplication.mApplication.getSharedPreferences("notice_protocol",Context.MODE_PRIVATE).edit().putString("notice_protocol", "1").apply();
                cancel();
            }
        });
    }

    /**
     * Only delegates to Dialog.dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Callback for the agree button.
     */
    public interface DialogViewListener {
        void onSureClick();
    }
}
