/*
 * Shows what an order costs, lets the user pick Alipay, WeChat or balance payment and an optional
 * coupon, and then submits the payment. initViews reads the order id, coupon id and just_pay flag
 * from the intent, and initData asks the server for the amounts and fills the price views. A pick
 * in the coupon list first previews the price locally and then asks the server again. pay() either
 * charges the balance or asks orderPay for payInfo, which goes to Alipay or WeChat. After Alipay
 * reports success the order is polled, and after a failure the order is rolled back to pending,
 * each at most five times. The methods share payType, orderAmount, payAmount, outTime (which holds
 * orderType) and userCouponId.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.alipay.AliPayV2;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.CouponBean;
import cn.selbelor.carebed.domain.MessageEvent;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接支付
 */
public class PayDirectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_pay_money;
    private TextView tv_deviceId;
    private TextView tv_slotNo;
    private TextView tv_lockSheetCode;
    /**
     * Order id from the intent extra "id", sent as orderId with every request on this screen.
     */
    private String id;
    private View ll_lockSheetCode;
    private View ll_slotNo;
    private TextView tv_priceInfo;
    private TextView tv_commomPrice;
    private View ll_commomPrice;
    private ImageView iv_zfb;
    private ImageView iv_wx;
    private ImageView iv_amount;
    private TextView tv_discount_amount;
    private TextView tv_use_time_range;
    /**
     * Intent extra, default 0; a value of 1 changes the title to order payment.
     */
    private int just_pay;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_pay_direct);
        setTitlePadding();
        setTitleText("直接租赁");
    }


    @Override
    public void initViews() {
        tv_pay_money = findViewById(R.id.tv_pay_money);
        tv_deviceId = findViewById(R.id.tv_deviceId);
        tv_slotNo = findViewById(R.id.tv_slotNo);
        tv_lockSheetCode = findViewById(R.id.tv_lockSheetCode);

        findViewById(R.id.ll_zfb).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);
        findViewById(R.id.ll_amount).setOnClickListener(this);
        findViewById(R.id.tv_commit_pay).setOnClickListener(this);
        findViewById(R.id.ll_use_protocl).setOnClickListener(this);
        findViewById(R.id.ll_select_coupons).setOnClickListener(this);//选择优惠券
        ll_select_coupons = findViewById(R.id.ll_select_coupons);

        ll_lockSheetCode = findViewById(R.id.ll_lockSheetCode);
        ll_slotNo = findViewById(R.id.ll_slotNo);
        tv_priceInfo = findViewById(R.id.tv_priceInfo);
        tv_commomPrice = findViewById(R.id.tv_commomPrice);
        ll_commomPrice = findViewById(R.id.ll_commomPrice);

        iv_zfb = findViewById(R.id.iv_zfb);
        iv_wx = findViewById(R.id.iv_wx);
        iv_amount = findViewById(R.id.iv_amount);

        tv_discount_amount = findViewById(R.id.tv_discount_amount);
        tv_use_time_range = findViewById(R.id.tv_use_time_range);

        // userCouponId is replaced only when the extra is present, so without it the field stays
        // "" and the requests leave the coupon out.
        if (getIntent().hasExtra("userCouponId")) {
            userCouponId = getIntent().getStringExtra("userCouponId");//自己使用了优惠券
        }
        id = getIntent().getStringExtra("id");
        just_pay = getIntent().getIntExtra("just_pay", 0);
        String amount = getIntent().getStringExtra("amount");

        tv_deviceId.setText(SpUtils.getString(mActivity, "PRODUCT_NO", ""));

        //是否隐藏锁编号和插口编号
        int lockType=SpUtils.getInt(mActivity, "LOCK_TYPE", 1);

        // lockType defaults to 1; only type 2 fills and shows the lock sheet code and slot number
        // rows, and every other type hides both rows.
        if (lockType==2) {

            tv_lockSheetCode.setText(SpUtils.getString(mActivity, "URRENT_LOCK_SHEET_CODE", ""));
            tv_slotNo.setText(SpUtils.getString(mActivity, "CURRENT_SLOT_NO", ""));
        }else {

            ll_lockSheetCode.setVisibility(View.GONE);
            ll_slotNo.setVisibility(View.GONE);

        }

        if (just_pay == 1) {
            setTitleText("订单支付");
        }

        // Saves the order id in SpUtils under "orderId".
        SpUtils.putData(mActivity, "orderId", id);


    }

    @Override
    public void initData() {

        // Sends userCouponId only when it is non-empty, so a cleared coupon gives the plain order
        // amount.
        Request<String> stringRequest = NoHttp.createStringRequest(Api.getOrderAmount, RequestMethod.POST);
        stringRequest.add("orderId", id);
        if (!TextUtils.isEmpty(userCouponId)) {
            stringRequest.add("userCouponId", userCouponId);
        }
        // Captured as final so the callback compares against the coupon id at send time, not the
        // field that onActivityResult may change later.
        final String couponId = userCouponId;

        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                // An answer sent for an earlier coupon choice is dropped; the query made for the
                // latest choice shows its figures.
                if (!couponId.equals(userCouponId)) return;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // isDiscount comes from the intent, not from the server answer.
                        boolean isDiscount = getIntent().getBooleanExtra("isDiscount", false);//是否有优惠

                        // Kept in fields for onActivityResult and later display; optString gives
                        // "" when a key is missing.
                        orderAmount=data.optString("orderAmount");
                        payAmount=data.optString("payAmount");

                        // orderType is kept in outTime; getString throws when the key is absent,
                        // and the catch below then skips the rest of the display.
                        outTime = data.getString("orderType");
                        MyUtils.log("outTime:::" + outTime);

                        // Order type "2" hides the coupon row and takes its amount from
                        // overtimeAmount instead of orderAmount.
                        if ("2".equals(outTime)) {
                            ll_select_coupons.setVisibility(View.GONE);
                            orderAmount = data.optString("overtimeAmount");//超时类型为2时，使用超时金额

                        }


                        // Three display paths: a coupon the server applied, the intent's discount
                        // flag, or the plain amount.
                        if (data.optBoolean("isUserCoupon")) {//使用了优惠券
                            if (!TextUtils.isEmpty(data.optString("discountAmount"))) {
                                // With a server-applied coupon, payAmount is shown as the server
                                // sent it and the discount line shows discountAmount with a "-¥"
                                // prefix.
                                tv_pay_money.setText(data.optString("payAmount"));
                                tv_discount_amount.setText("-¥" + MyUtils.get2Point(data.optString("discountAmount")));
                            } else {
                                tv_pay_money.setText(MyUtils.get2Point(orderAmount));
                            }
                        } else {
                            String remark = SpUtils.getString(mActivity, "REMARK", "");
                            if (isDiscount) {//优惠显示
                                tv_pay_money.setText(MyUtils.get2Point(payAmount));
                                tv_priceInfo.setVisibility(View.VISIBLE);
                                ll_commomPrice.setVisibility(View.VISIBLE);
                                // The saving is the difference between the regular and paid
                                // amounts; for example, orderAmount "30" and payAmount "20" give
                                // 10.
                                Double discount = Double.parseDouble(orderAmount) - Double.parseDouble(payAmount);

                                // A non-empty REMARK in SpUtils selects the plain saving text; an
                                // empty one selects the new-user, once-per-person text.
                                if (remark.length() > 0) {
                                    tv_priceInfo.setText("已优惠" + MyUtils.get2Point(discount) + "元");
                                } else {
                                    tv_priceInfo.setText("新用户已优惠" + MyUtils.get2Point(discount) + "元（每人限享1次）");
                                }
                                String priceText = "¥ " + MyUtils.get2Point(orderAmount);
                                SpannableString sp = new SpannableString(priceText);
                                StrikethroughSpan span = new StrikethroughSpan();//删除线
                                // The span covers the whole "¥ " price text, so the regular price
                                // appears struck through next to the discounted one.
                                sp.setSpan(span, 0, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_commomPrice.setText(sp);//常规价格
                            } else {//无优惠直接显示
                                tv_pay_money.setText(MyUtils.get2Point(orderAmount));
                            }

                            // The server applied no coupon, so any coupon id other than "" or "0"
                            // that was sent was not accepted; it is cleared so pay() does not send
                            // it.
                            tv_discount_amount.setText("-¥0.00");
                            if (!TextUtils.isEmpty(userCouponId) && !"0".equals(userCouponId)) {
                                MyUtils.showToast(mActivity, "不能使用异地折扣券！");
                                userCouponId = "";
                            }


                        }

                        // Usage time is shown on every success path.
                        tv_use_time_range.setText(data.optString("useTime"));

                    } else {
                        // Any code other than 100 shows the server's message and leaves the
                        // figures unchanged.
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // A failed request is logged with its response code and exception, and the user
                // sees a network error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);


    }

    /**
     * Defaults to Alipay, so pay() uses Alipay if no payment row was tapped; the pay() callback
     * reads the field again when the answer arrives.
     */
    private int payType = 0;// 0支付宝 1微信 2余额
    /**
     * orderAmount stays null until the first amount answer arrives; onActivityResult checks this
     * before parsing.
     */
    private String orderAmount;
    private String payAmount;
    /**
     * Holds the server's orderType; "2" is the overtime case, which hides coupons and ends
     * differently after payment.
     */
    private String outTime;
    private View ll_select_coupons;
    private String userCouponId = "";//此次使用的优惠券id，有值才使用

    @Override
    public void onClick(View v) {
        // The three payment rows only set payType and refresh the check icons; payment starts from
        // the commit button.
        switch (v.getId()) {
            case R.id.ll_zfb:
                payType = 0;
                setSelection();
                break;
            case R.id.ll_wx:
                payType = 1;
                setSelection();
                break;
            case R.id.ll_amount:
                payType = 2;
                setSelection();
                break;
            case R.id.tv_commit_pay:
                pay();
                break;
            case R.id.ll_use_protocl:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 3));
                break;
            case R.id.ll_select_coupons:
                // Request code 11 is the one onActivityResult handles.
                startActivityForResult(new Intent(mActivity, SelectCouponsActivity.class), 11);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A closed picker with no result data leaves the price and coupon as they are.
        if (requestCode == 11 && data != null) {
            // The "no" extra means the user chose no coupon, so the raw orderAmount text and a
            // zero discount are shown until the re-query answers.
            if (data.hasExtra("no")) {
                userCouponId = "";
                tv_pay_money.setText(orderAmount);
                tv_discount_amount.setText("-¥0.00");

            } else {
                CouponBean bean = (CouponBean) data.getSerializableExtra("data");

                userCouponId = bean.userCouponId;
                // Before the first amount query has answered there is no amount to work from;
                // the answer to the query below shows the coupon's price.
                if (orderAmount == null) {
                    initData();
                    return;
                }

                // Local preview, for example orderAmount "100" with discount "0.8" gives 80 to pay
                // and 20 off; float arithmetic may add rounding before get2Point formats it.
                float discount = Float.parseFloat(bean.discount);//该异地优惠券的折扣

                float  orderAmountF = Float.parseFloat(orderAmount);//订单的总金额

                float payAmountD=orderAmountF*discount;//该订单应该支付的金额

                MyUtils.log("折扣：："+discount);
                MyUtils.log("支付金额：："+payAmountD);

                float discountAmountD=orderAmountF-payAmountD;//优惠金额

                MyUtils.log("折扣金额：："+discountAmountD);


                tv_pay_money.setText(MyUtils.get2Point(payAmountD));
                tv_discount_amount.setText("-¥" + MyUtils.get2Point(discountAmountD));


            }

            // Both branches ask the server again; the answer replaces the local preview, and
            // answers for earlier coupon choices are dropped.
            initData();//刷新金额 时长
        }
    }

    /**
     * Polls order details up to five times, three seconds apart, after Alipay reports success; the
     * unlock screen opens only once payStatus is 1. checkTimes is never reset, so later payments on
     * this screen get no further polls.
     */
    private void CheckPayResult() {
        // Pre-increment: calls one to five send a query, and the sixth and every later call
        // returns at once.
        if (++checkTimes > 5) return;
        Request<String> stringRequest = NoHttp.createStringRequest(Api.getOrderdetail, RequestMethod.POST);
        stringRequest.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    MyUtils.log("支付狀態查詢：" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // payStatus is read from data.order; 1 counts as paid, and any other value
                        // schedules another poll.
                        int payStatus = data.getJSONObject("order").getInt("payStatus");
                        if (payStatus == 1) {
                            MyUtils.showToast(mActivity, "支付寶支付成功！");
                            startActivity(new Intent(mActivity, UnlockActivity.class));//直接支付方式，用户支付好再锁格子
                            finish();

                        } else {
                            // Not yet paid: the next poll is issued three seconds later.
                            MyApplication.handler.postDelayed(payResultCheck, 3000);
                        }

                    } else {
                        // An error code is retried in the same way as an unpaid status.
                        MyApplication.handler.postDelayed(payResultCheck, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "檢查支付狀態网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * setTimes counts rollback attempts and checkTimes counts payment polls; neither is reset.
     */
    private int setTimes = 0;
    private int checkTimes = 0;
    /**
     * Kept as one field so that onDestroy can remove exactly the instance posted to the shared
     * application handler.
     */
    private final Runnable payResultCheck = new Runnable() {
        @Override
        public void run() {
            CheckPayResult();
        }
    };

    @Override
    protected void onDestroy() {
        // Drops a pending poll so it cannot run after this screen is destroyed.
        MyApplication.handler.removeCallbacks(payResultCheck);
        super.onDestroy();
    }

    private void setPayStatusWaitPay() {//前台对支付宝返回结果中的停止现阶段流程：对状态进行回滚至待支付
        // At most five rollback requests; an error code retries at once with no delay, and a
        // network failure ends the retries.
        if (++setTimes > 5) return;
        Request<String> stringRequest = NoHttp.createStringRequest(Api.orderRollback, RequestMethod.POST);
        stringRequest.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    MyUtils.log("狀態回滾返回：" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.showToast(mActivity, "訂單狀態已變成待支付");
                    } else {
                        setPayStatusWaitPay();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "支付寶支付回滾网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void pay() {

        Log.e("支付开始", "payType：" + payType);
        if (payType == 2) {//余额支付
            Request<String> stringRequest = NoHttp.createStringRequest(Api.banlancePay, RequestMethod.POST);
            stringRequest.add("orderId", id);
            // The coupon id goes with the balance payment only when it is non-empty, matching what
            // initData priced.
            if (!TextUtils.isEmpty(userCouponId)) {
                stringRequest.add("userCouponId", userCouponId);
            }
            CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
                @Override
                public void onSucceed(int what, String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));

                        // Balance payment always shows the server message. On success an overtime
                        // order posts MessageEvent(7) and closes the screen; any other order goes on
                        // to the unlock screen, as after an Alipay payment.
                        if (jsonObject.getInt("code") == 100 && "2".equals(outTime)) {
                            EventBus.getDefault().post(new MessageEvent(7));
                            finish();
                        } else if (jsonObject.getInt("code") == 100) {
                            startActivity(new Intent(mActivity, UnlockActivity.class));
                            finish();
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
        } else {//其他支付
            // Alipay and WeChat share this request; payType 0 maps to "aliPay" with payId "1", and
            // 1 maps to "wxPay" with payId "2".
            Request<String> stringRequest = NoHttp.createStringRequest(Api.orderPay, RequestMethod.POST);
            stringRequest.add("handlerName", "orderPayHandler");
            stringRequest.add("orderId", id);
            stringRequest.add("payType", payType == 0 ? "aliPay" : "wxPay");
            stringRequest.add("payId", payType == 0 ? "1" : "2");

            if (!TextUtils.isEmpty(userCouponId)) {
                stringRequest.add("userCouponId", userCouponId);
            }
            CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
                @Override
                public void onSucceed(int what, String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        MyUtils.log("订单支付orderPay==========" + json);
                        // The payType checks below read the field at response time, not at send
                        // time.
                        if (jsonObject.getInt("code") == 100) {
                            if (payType == 0) {//支付宝支付
                                Log.e("支付宝支付开始", "1111111111");
                                // For Alipay, payInfo is passed as a string straight to
                                // AliPayV2.payV2.
                                String payInfo = jsonObject.getJSONObject("data").optString("payInfo");
                                Log.e("支付宝支付payInfo", payInfo);
                                AliPayV2 aliPayV2 = new AliPayV2(mActivity);
                                aliPayV2.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                    @Override
                                    public void aliPayV2Success() {

                                        // After Alipay succeeds, an overtime order posts
                                        // MessageEvent(7) and stays on this screen; any other
                                        // order polls the order status before opening the unlock
                                        // screen.
                                        if ("2".equals(outTime)) {
                                            EventBus.getDefault().post(new MessageEvent(7));

                                        } else {
                                            CheckPayResult();
                                        }

                                    }

                                    @Override
                                    public void aliPayV2Failed() {
                                        MyUtils.showToast(mActivity, "支付寶付款失败！");
                                        setPayStatusWaitPay();//回滾到待支付
                                    }
                                });
                                aliPayV2.payV2(payInfo);
                            } else if (payType == 1) {
                                Log.e("微信支付开始", "222222222222");
                                String payInfo = jsonObject.getJSONObject("data").optString("payInfo");

                                // outTime is saved under "outTime" before WeChat starts.
                                SpUtils.putData(mActivity,"outTime", outTime);

                                MyUtils.log(payInfo);
                                // For WeChat, payInfo is itself a JSON object; its appid and
                                // partnerid set static WXPayHttp fields, and its lowercase keys
                                // are copied into the camel-case map keys.
                                JSONObject wxObject = new JSONObject(payInfo);
                                WXPayHttp.APP_ID = wxObject.optString("appid");
                                WXPayHttp.PARTNER_ID = wxObject.optString("partnerid");
                                Map<String, String> map = new HashMap<>();
                                map.put("prepayid", wxObject.optString("prepayid"));
                                map.put("nonceStr", wxObject.optString("noncestr"));
                                map.put("timeStamp", wxObject.optString("timestamp"));
                                map.put("sign", wxObject.optString("sign"));
                                WXPayHttp.getInstance().setBody("共享陪护床租赁订单");
                                WXPayHttp.getInstance().WeixinPay(mActivity, map);
                            } else if (payType != 2) {
                                showMessage(jsonObject.optString("message"));
                            }
                        } else {
                            // An orderPay error code shows the server's message and starts no
                            // payment.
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


    }

    /**
     * Exactly one of the three icons shows as selected, the one matching payType.
     */
    private void setSelection() {
        iv_zfb.setImageResource(payType == 0 ? R.mipmap.select_select : R.mipmap.select_noselect);
        iv_wx.setImageResource(payType == 1 ? R.mipmap.select_select : R.mipmap.select_noselect);
        iv_amount.setImageResource(payType == 2 ? R.mipmap.select_select : R.mipmap.select_noselect);
    }
}
