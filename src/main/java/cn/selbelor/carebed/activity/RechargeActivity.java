/*
 * Shows recharge amounts fetched from the server in a grid, lets the user pick Alipay or WeChat
 * Pay, and places a recharge order whose reply starts the chosen payment flow. initViews builds
 * the grid adapter over the values list, the agreement link and the click wiring, and initData
 * then posts the config request and replaces values with the parsed list. onClick tracks the
 * channel in payType. Once values is non-empty, a commit tap runs commitRecharge, which reads the
 * selected amount through getSelectAmount and sends the order. The reply is routed by the channel
 * captured when the order was sent.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.RechargeValueAdapter;
import cn.selbelor.carebed.alipay.AliPayV2;
import cn.selbelor.carebed.domain.RechargeValue;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.wxpay.WXPayHttp;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts empty and is replaced wholesale by the list parsed in initData; onClick treats an
     * empty list as config not yet loaded and ignores the commit tap.
     */
    private List<RechargeValue> values = new ArrayList<>();
    private RechargeValueAdapter rechargeValueAdapter;
    private ImageView iv_zfb, iv_wx;
    /**
     * Defaults to Alipay; in the shown code the two selection icons are only redrawn, through
     * setSelection, after a channel row is tapped.
     */
    private int payType = 0; // 0 支付宝 1微信

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_recharge);
        //设置顶部高度
        setTitlePadding();
        setTitleText("充值");
    }

    @Override
    public void initViews() {
        GridView gv_recharge_values = (GridView) findViewById(R.id.gv_recharge_values);
        // Because initData reassigns values instead of filling this list, the new list has to be
        // handed to the adapter through setData.
        rechargeValueAdapter = new RechargeValueAdapter(mActivity, values);
        gv_recharge_values.setAdapter(rechargeValueAdapter);
        TextView tv_recharge_protocol = (TextView) findViewById(R.id.tv_recharge_protocol);
        SpannableString text = new SpannableString("点击充值即表示您已同意");
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString protoText = new SpannableString("《充值协议》");
        // The clickable part opens the agreement screen with flag 5, which RegistProtocolActivity
        // maps to the recharge agreement title and page.
        protoText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1E91B7"));
            }

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 5));
            }
        }, 0, protoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protoText.setSpan(new ForegroundColorSpan(Color.parseColor("#1E91B7")), 0, protoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder noticeBuilder = new SpannableStringBuilder();
        // The grey lead-in and the blue link are joined so the notice reads as one sentence with
        // only the bracketed title clickable.
        noticeBuilder.append(text).append(protoText);
        tv_recharge_protocol.setText(noticeBuilder);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan, so
        // the link would do nothing.
        tv_recharge_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.ll_zfb).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        findViewById(R.id.tv_commit_recharge).setOnClickListener(this);
        TextView tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        // Shows the stored "amount" preference, or an empty text if it was never saved.
        tv_pay_money.setText(SpUtils.getString(mActivity, "amount", ""));
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getRechargeconfig, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {

                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    // Only code 100 counts as success; any other code shows the server's message
                    // and leaves the grid as it was.
                    if (code == 100) {
                        JSONArray array = object.getJSONArray("data");
                        values = ParseProtocol.parseRechargeValues(array);
                        rechargeValueAdapter.setData(values);
                        rechargeValueAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed; on the first load this leaves values
                    // empty, so the commit button keeps doing nothing.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_zfb:
                payType = 0;
                setSelection();
                break;
            case R.id.ll_wx:
                payType = 1;
                setSelection();
                break;
            case R.id.tv_commit_recharge:
                // Guards against committing before the amount config has arrived or when the
                // server returned no amounts.
                if(values.size() == 0){
                    return ;
                }
                commitRecharge();
                break;
        }
    }

    private void commitRecharge(){
        // The order number comes from the current time in milliseconds, brought to 13 characters,
        // and the same value is sent as both outNo and orderId.
        String outNo = String.valueOf(System.currentTimeMillis());
        String orderNo;
        if (outNo.length() > 13) {
            outNo.substring(0, 13);
            orderNo = outNo;
        } else if (outNo.length() < 13) {
            StringBuilder builder = new StringBuilder();
            builder.append(outNo);
            for (int i = 0; i < 13 - outNo.length(); i++) {
                builder.append(9 - i);
            }
            orderNo = builder.toString();
        } else {
            // A 13-digit millisecond time, which current clocks give, is used unchanged.
            orderNo = outNo;
        }
        Request<String> request = NoHttp.createStringRequest(Api.addblance, RequestMethod.POST);
        request.add("handlerName", "reachageHandler");
        // getSelectAmount yields "0" when no row is selected, and the order is still sent with
        // that paySum.
        request.add("paySum",getSelectAmount());
        // The channel is sent twice, as a name (aliPay or wxPay) and as an id (1 or 2), both
        // derived from payType.
        request.add("payType", payType == 0?"aliPay":"wxPay");
        request.add("payId", payType == 0?"1":"2");
        request.add("outNo", orderNo);
        request.add("orderId", orderNo);
        final int type = payType;

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {

                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    if (code == 100) {
                        // The channel the order was made for handles the reply, even if another
                        // row was tapped while the request was pending.
                        if (type == 0){
                            // The order string in data.payInfo goes unchanged to the Alipay
                            // wrapper; success closes this screen, while failure only shows a
                            // message and leaves the user here to retry.
                            String payInfo = object.getJSONObject("data").optString("payInfo");
                            AliPayV2 pay = new AliPayV2(mActivity);
                            pay.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                @Override
                                public void aliPayV2Success() {
                                    showMessage("订单支付成功！");
                                    finish();
                                }

                                @Override
                                public void aliPayV2Failed() {
                                    showMessage("订单支付失败！");

                                }
                            });
                            pay.payV2(payInfo);
                        }else {
                            String payInfo = object.getJSONObject("data").optString("payInfo");
                            SpUtils.putData(mActivity, "outTime", "recharge");
                            MyUtils.log(payInfo);
                            // For WeChat, payInfo is itself a JSON string; a malformed one throws
                            // into the catch below, which only prints the trace and shows the user
                            // nothing.
                            JSONObject payObject = new JSONObject(payInfo);
                            // App id and partner id come from each reply and are written into
                            // WXPayHttp's static fields, so they stay shared until the next reply
                            // overwrites them.
                            WXPayHttp.APP_ID = payObject.optString("appid");
                            WXPayHttp.PARTNER_ID = payObject.optString("partnerid");
                            // The reply uses lower-case keys such as noncestr and timestamp, while
                            // this map is keyed with the camelCase names passed to WeixinPay.
                            Map<String,String> infoMap = new HashMap<>();
                            infoMap.put("prepayid",payObject.optString("prepayid"));
                            infoMap.put("nonceStr",payObject.optString("noncestr"));
                            infoMap.put("timeStamp",payObject.optString("timestamp"));
                            infoMap.put("sign",payObject.optString("sign"));
                            WXPayHttp.getInstance().setBody("共享陪护床充值订单");
                            WXPayHttp.getInstance().WeixinPay(mActivity, infoMap);
                        }
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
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
     * Scans in list order and returns the amount of the first row flagged isSelect; with no
     * flagged row it returns the string "0".
     */
    private String getSelectAmount(){
        for (int i = 0; i < values.size(); i++) {
            if(values.get(i).isSelect){
                return values.get(i).amount;
            }
        }
        return "0";
    }

    /**
     * Exactly one icon shows as selected, chosen by whether payType is 0 or 1.
     */
    private void setSelection(){
        iv_zfb.setImageResource( payType == 0?R.mipmap.select_select:R.mipmap.select_noselect);
        iv_wx.setImageResource( payType == 1?R.mipmap.select_select:R.mipmap.select_noselect);
    }
}
