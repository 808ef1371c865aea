/*
 * Shows the wallet balance and routes to the recharge, withdrawal and recharge-history screens.
 * Each onResume fetches the user record, stores its amount in shared preferences and displays that
 * stored value, so the balance is read again whenever the screen returns to the foreground. The
 * recharge button first asks the server for the recharge configuration and opens RechargeActivity
 * only when at least one recharge option comes back. Withdrawal and history open their screens
 * directly.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.dialog.NoticeMsgDialog;
import cn.selbelor.carebed.domain.RechargeValue;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurseActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_pay_money;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_purse);
        setTitlePadding();
        setTitleText("我的钱包");
    }

    @Override
    public void initViews() {
        tv_pay_money = findViewById(R.id.tv_pay_money);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_recharge_record).setOnClickListener(this);
    }

    /**
     * Nothing is loaded here; tv_pay_money keeps its layout text until the onResume request
     * succeeds.
     */
    @Override
    public void initData() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        Request<String> request = NoHttp.createStringRequest(Api.userInit, RequestMethod.GET);
        request.add("handlerName", "initUserHandle");
        request.add("userType", "USER");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String strResult) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // Only code 100 updates the balance; any other code or a failed request leaves
                    // the previous text on screen.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        SpUtils.getDefaultSharedPreferences(mActivity).edit()
                                .putString("amount", data.optString("amount"))
                                .apply();
                        // Reads the amount back from preferences instead of from data, so it shows
                        // exactly what was just stored: an empty string when the response had no
                        // amount field.
                        tv_pay_money.setText(SpUtils.getString(mActivity,"amount",""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge://充值
                // A POST with no parameters; its data array lists the recharge options, and this
                // handler only checks whether that list is empty.
                Request<String> mRequest = NoHttp.createStringRequest(Api.getRechargeconfig, RequestMethod.POST);
                CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String strResult) {
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            int code = jsonObject.getInt("code");
                            if (code == 100) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<RechargeValue> rechargeValues = ParseProtocol.parseRechargeValues(jsonArray);
                                // An empty option list is treated as recharging being switched off
                                // and is shown as a notice dialog instead of opening
                                // RechargeActivity.
                                if (rechargeValues.size() > 0) {
                                    startActivity(new Intent(mActivity, RechargeActivity.class));
                                }else {
                                    new NoticeMsgDialog(mActivity, "充值功能暂时关闭",null).setRightText("确定").showDialog(false);
                                }
                            } else {
                                MyUtils.showToast(mActivity, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here, unlike the balance handler, which
                            // catches every Exception.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        // On network failure the response code and exception are logged and a
                        // generic network-error toast is shown, unlike the balance request, whose
                        // failure handler does nothing.
                        MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                        MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                    }
                }, true);


                break;
            case R.id.tv_withdraw://提现
                startActivity(new Intent(mActivity, WithdrawActivity.class));
                break;
            case R.id.tv_recharge_record://充值记录

                startActivity(new Intent(mActivity, RechargeRecordActivity.class));

                break;
        }
    }
}
