/*
 * Lets the user request a withdrawal of a typed amount, shows the stored withdrawable balance, and
 * links to the withdrawal rules and to the withdrawal history. A submission is rejected locally
 * when the field is empty, a lone ".", or parses to zero. Otherwise the trimmed text is posted as
 * "money". The server's message is toasted whatever the result, and the screen closes only on code
 * 100.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_input_amount;
    private TextView tv_can_withdraw_amount;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_withdraw);
        setTitlePadding();
        setTitleText("提现");
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_commit_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_withdraw_record).setOnClickListener(this);
        et_input_amount = (EditText) findViewById(R.id.et_input_amount);
        tv_can_withdraw_amount = (TextView) findViewById(R.id.tv_can_withdraw_amount);
        findViewById(R.id.tv_withdraw_rul).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The balance comes from the "amount" preference as stored. With none saved, the default
        // "" leaves the label with nothing between its two words.
        tv_can_withdraw_amount.setText("可提现"+ SpUtils.getString(mActivity,"amount","")+"元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw_rul:
                // Opens RegistProtocolActivity with the extra "flag" set to 7, the value this
                // screen passes for its rules link.
                startActivity(new Intent(mActivity,RegistProtocolActivity.class).putExtra("flag",7));
                break;
            case R.id.tv_commit_withdraw:
                final String s = et_input_amount.getText().toString().trim();
                // A lone "." is no amount either, and Float.parseFloat would throw on it.
                if (TextUtils.isEmpty(s) || ".".equals(s)){
                    MyUtils.showToast(mActivity,"请输入提现金额");
                    return;
                }
                // "0.00" and "0" both count as zero and are rejected.
                if (Float.parseFloat(s)==0){
                    MyUtils.showToast(mActivity,"提现金额不能为0");
                    return;
                }
                Request<String> req = NoHttp.createStringRequest(Api.deposits, RequestMethod.POST);
                // The text is sent exactly as typed after trimming, e.g. "12.50" stays "12.50".
                // The float parsed above serves only the zero check, so no float rounding reaches
                // the server.
                req.add("money",s);
                CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        try {
                            final JSONObject jo = new JSONObject(response);
                            // The toast comes first, so the server's message is shown on success
                            // and on error alike. finish() then runs only for code 100.
                            MyUtils.showToast(mActivity,jo.optString("message"));
                            if (jo.getInt("code")==100){
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        // Logs the response code and exception text before a generic network-error
                        // toast. The screen stays open so the user can submit again.
                        MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                        MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                    }
                }, true);
                break;
            case R.id.tv_withdraw_record:
                startActivity(new Intent(mActivity,WithdrawRecordActivity.class));
                break;
        }
    }
}
