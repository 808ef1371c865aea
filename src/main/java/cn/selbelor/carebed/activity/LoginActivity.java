/*
 * Drives phone-number login with an SMS verification code. The get-code button checks the number
 * and posts it to Api.getMobile, then passes the returned data string to getCode. getCode requests
 * the SMS and, on success, marks a code as sent and starts codeTimeUtils. The login button repeats
 * the number check and requires a sent code, a typed code and the agreement toggle. login then
 * posts the DES-encoded code as the password, stores access_TOKEN and chains into loginInit, which
 * saves the profile, sets up JPush with the user id as alias and replaces this screen with
 * MainActivity.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.CodeTimeUtils;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.utils.encode.DesUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Agreement state, false until the checkbox image is tapped; each tap flips it, and the login
     * button will not proceed while it is false.
     */
    private boolean agree;
    private TextView tv_get_code;
    private EditText et_phone_number, et_verify_code;
    private ImageView iv_agree;
    /**
     * Stays null until getCode's request succeeds, and login is blocked while it is empty; its
     * value is never compared with what the user types.
     */
    private String code;
    /**
     * Created in initData with the get-code view, started once an SMS request succeeds and
     * cancelled in onDestroy.
     */
    private CodeTimeUtils codeTimeUtils;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_login);
        setTitlePadding();
        setTitleText("登录");
    }

    @Override
    public void initViews() {
        // Builds the agreement line from a grey prefix and a blue, tappable policy title, joined
        // in one builder so both stay in a single TextView.
        TextView tv_login_protocol = (TextView) findViewById(R.id.tv_login_protocol);
        SpannableString span_1 = new SpannableString("点击同意");
        span_1.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString span_2 = new SpannableString("《法律条款及隐私政策》");
        span_2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling first, and the underline is then switched
                // off on top of it.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Tapping only the policy title opens the privacy screen; the grey prefix carries
                // no click span.
                startActivity(new Intent(mActivity, AppSettingPrivacyActivity.class));
            }
        }, 0, span_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span_2.setSpan(new ForegroundColorSpan(Color.parseColor("#0d95c2")), 0, span_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(span_1).append(span_2);
        tv_login_protocol.setText(spanBuilder);
        // Without this movement method the ClickableSpan would never receive taps.
        tv_login_protocol.setMovementMethod(LinkMovementMethod.getInstance());//设置可以点击
        tv_login_protocol.setHighlightColor(Color.TRANSPARENT);//设置点击背景色为透明
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        // The activity itself handles both the login and the get-code taps, and onClick tells them
        // apart by view id.
        findViewById(R.id.tv_login).setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree = !agree;
                iv_agree.setImageResource(agree ? R.mipmap.checkbox_select : R.mipmap.checkbox_noselect);
            }
        });
    }

    @Override
    public void initData() {
        // Uses tv_get_code, so it depends on initViews having assigned that field.
        codeTimeUtils = new CodeTimeUtils(mActivity, 60000L, 1000L, tv_get_code);
    }

    @Override
    public void onClick(View v) {
        // The phone check runs before the switch, so both buttons need a valid number. Only the
        // first character and the length are tested: 13800000000 passes, 23800000000 fails on its
        // first digit and 1380000000 fails with 10 characters. Non-digit characters are not
        // rejected.
        String phone = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyUtils.showToast(mActivity, "请输入手机号");
            return;
        } else {
            if (!phone.startsWith("1") || phone.length() != 11) {
                MyUtils.showToast(mActivity, "请输入正确的手机号");
                return;
            }
        }
        switch (v.getId()) {
            case R.id.tv_get_code:
                encodeMobile();
                break;
            case R.id.tv_login:
                String inputCode = et_verify_code.getText()
                        .toString()
                        .trim();
                // Checks run in this order, so a missing SMS request is reported before an empty
                // code field or an unset agreement.
                if (TextUtils.isEmpty(code)) {
                    MyUtils.showToast(mActivity, "请先获取手机验证码");
                    return;
                }
                if (TextUtils.isEmpty(inputCode)) {
                    MyUtils.showToast(mActivity, "请输入验证码");
                    return;
                }
                if (!agree) {
                    MyUtils.showToast(mActivity, "请先阅读并同意《用户服务协议》和《隐私政策》");
                    return;
                }
                login();
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The typed verification code is DES-encoded and sent as the password field, alongside
        // fixed user and account types.
        Request<String> stringRequest = NoHttp.createStringRequest(Api.login, RequestMethod.POST);
        stringRequest.add("username", et_phone_number.getText().toString().trim());
        stringRequest.add("userType", "USER");
        stringRequest.add("password", DesUtils.encode(et_verify_code.getText().toString().trim()));
        stringRequest.add("accountType", "MOBILE");
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Only code 100 counts as success; any other code shows the server message. A
                    // missing code or data field throws inside the try and is only printed, with
                    // no toast.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The token is saved before loginInit is called, so it is already in
                        // preferences when the profile request is made.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("access_TOKEN", data.optString("access_token")).apply();
                        loginInit();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 登录后获取个人信息
     */
    private void loginInit() {
        // Called only from login's success path, after access_TOKEN has been stored.
        Request<String> stringRequest = NoHttp.createStringRequest(Api.userInit, RequestMethod.GET);
        stringRequest.add("handlerName", "initUserHandle");
        stringRequest.add("userType", "USER");
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // JPush is initialised only after a successful profile load, not at plain
                        // login.
                        JPushInterface.setDebugMode(false);
                        JPushInterface.init(getApplicationContext());
                        MyUtils.showToast(mActivity, "登录成功");
                        // Each profile field is copied into default preferences under its own key,
                        // with userId saved as user_id and defaultLeaseType as default_lease_type.
                        // optString stores an empty string for any absent field.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("avatar", data.optString("avatar")).putString("cardName", data.optString("cardName")).putString("cardNo", data.optString("cardNo")).putString("authStatus", data.optString("authStatus"))
                                .putString("frequency", data.optString("frequency")).putString("user_id", data.optString("userId")).putString("mobile", data.optString("mobile"))
                                .putString("nickName", data.optString("nickName")).putString("amount", data.optString("amount")).putString("default_lease_type", data.optString("defaultLeaseType"))
                                .apply();
                        // The alias is the user id read back by the key user_id, which was written
                        // just above.
                        JPushInterface.setAlias(MyApplication.mApplication, 0, SpUtils.getString(mActivity, "user_id", ""));
                        startActivity(new Intent(mActivity, MainActivity.class));
                        // finish removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    } else {
                        // A failed profile load clears the saved token, so the earlier login step
                        // does not leave one behind.
                        SpUtils.putData(mActivity, "access_TOKEN", "");
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 对手机号加密
     */
    private void encodeMobile() {
        // Sends the raw trimmed number. The server's data string, not the typed number, is what
        // getCode later sends as mobile.
        Request<String> stringRequest = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        stringRequest.add("mobile", et_phone_number.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        String data = jsonObject.optString("data");
                        getCode(data);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 获取手机验证码
     */
    private void getCode(String mobile) {
        Request<String> stringRequest = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        stringRequest.add("mobile", mobile);
        // Fixed values mark this SMS as a login code for a user account.
        stringRequest.add("useType", "LOGIN");
        stringRequest.add("accountType", "USER");
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // Sets a fixed non-empty value that only records that a code was sent,
                        // which is what the login guard tests; the code the user types is what
                        // login actually sends.
                        code = "11111";
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the get-code view untouched.
                        codeTimeUtils.start();
                        MyUtils.showToast(mActivity, "验证码已发送");
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Cancels codeTimeUtils so it does not keep running after this screen is destroyed.
        codeTimeUtils.cancel();
        super.onDestroy();
    }
}
