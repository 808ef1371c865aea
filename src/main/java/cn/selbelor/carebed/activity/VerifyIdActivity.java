/*
 * Collects an identity-document name and number, prefilled from stored preferences, and posts them
 * to the identity endpoint when the commit view is tapped. Both fields are trimmed and checked for
 * emptiness before any request is built. The activity closes itself only when the server answers
 * with code 100 and an authStatus of "1". Every other outcome leaves the user on the form, with a
 * toast in the cases shown here.
 */
package cn.selbelor.carebed.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

public class VerifyIdActivity extends BaseActivity implements View.OnClickListener {


    private TextView et_card_name;
    private TextView et_card_no;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_verify_id);
        setTitlePadding();
        setTitleText("身份认证");
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_commit_verify).setOnClickListener(this);
        et_card_name = findViewById(R.id.et_card_name);
        et_card_no = findViewById(R.id.et_card_no);
    }

    @Override
    public void initData() {
        // Both fields are filled from the saved "cardName" and "cardNo" preferences, defaulting to
        // empty text, so saved values reappear for editing. This needs initViews to have run
        // first, since the fields stay null until then.
        et_card_name.setText(SpUtils.getString(mActivity,"cardName",""));
        et_card_no.setText(SpUtils.getString(mActivity,"cardNo",""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_verify:
                // Values are trimmed, so input of only spaces counts as empty and is rejected
                // below. The name is checked before the number, so at most one prompt shows per
                // tap.
                final String cardName = et_card_name.getText().toString().trim();
                final String cardNo = et_card_no.getText().toString().trim();
                if (TextUtils.isEmpty(cardName)){
                    MyUtils.showToast(mActivity,"请输入证件姓名");
                    return;
                }
                if (TextUtils.isEmpty(cardNo)){
                    MyUtils.showToast(mActivity,"请输入证件号码");
                    return;
                }
                // The trimmed strings, not the raw field text, are what the server receives as
                // cardName and cardNo.
                Request<String> req = NoHttp.createStringRequest(Api.identityUser, RequestMethod.POST);
                req.add("cardName",cardName);
                req.add("cardNo", cardNo);
                CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // getInt throws if "code" is missing or not numeric. That, like any
                            // other JSON error, lands in the catch below, which prints the stack
                            // trace and shows the user nothing.
                            int code = jsonObject.getInt("code");
                            if (code == 100) {
                                final JSONObject jo = jsonObject.getJSONObject("data");
                                // optString yields "" when authStatus is absent. For example, a
                                // data object without it gives "" and falls to the failure toast;
                                // only "1" closes the screen.
                                String authStatus = jo.optString("authStatus");
                                if ("1".equals(authStatus)){
                                    MyUtils.showToast(mActivity,"认证成功！",Gravity.CENTER);
                                    // Finishing here closes the form only after a confirmed
                                    // success, returning to the screen beneath it.
                                    finish();
                                }else {
                                    MyUtils.showToast(mActivity,"认证失败！",Gravity.CENTER);
                                }
                            } else {
                                MyUtils.showToast(mActivity, jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                    }
                }, true);
                break;
        }
    }
}
