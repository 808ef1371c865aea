/*
 * Shows one order's details, fetched from the server by the "id" intent extra, and lets the user
 * pay, request a refund, read the fee rules or cancel, depending on the order's state. initData
 * posts the id to the order-detail endpoint. On code 100 it parses the order into an OrderBean,
 * reads the product's device and lock fields, and stores the lock data in preferences through
 * SpUtils. It then calls updateUI, which lays the screen out from payStatus, with checkTui
 * deciding whether the refund button shows. A MessageEvent of type 7, or any message reaching
 * clockHandler while the activity is alive, runs the whole fetch again. updateUI needs the views
 * bound in initViews, and onClick ignores taps until a response has filled orderBean.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.CouponBean;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.domain.OrderBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_hospital_name;
    private TextView tv_order_status;
    private TextView tv_order_no;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_order_cast;
    private TextView tv_discount_amount;
    private TextView tv_pay_type;
    private TextView tv_pay_time;
    private TextView tv_pay_amount;
    private TextView tv_use_time_range;
    private TextView tv_discount_coupons;
    private TextView tv_order_money, tv_dis_amount_2;
    private TextView tv_next_ticket;
    private TextView tv_deviced_id;
    private TextView tv_deviced_type;
    private TextView tv_tuikuan;
    private View ll_lockInsertCode;
    private TextView tv_lockInsertCode;
    /**
     * Null until the first successful response; onClick checks it before using any order field.
     */
    private OrderBean orderBean;
    private View ll_end_layout, ll_bottom_pay, ll_cast_detail, ll_select_coupons;
    /**
     * Set in onDestroy so a clockHandler message that arrives late does not start a new request.
     */
    private boolean isDes;
    private String id;
    private TextView tv_fajin_cancel;
    /**
     * Copied from the latest response for updateUI; remark is later handed to the payment flow
     * through preferences.
     */
    private String deviced_id, lockInsertCode, deviced_type, remark;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_detail);
        setTitlePadding();
        setTitleText("订单详情");
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStatusChanged(MessageEvent event) {
        // Type 7 re-fetches and redraws the whole detail; other event types are ignored here.
        if (event.type == 7) {
            initData();
        }
    }

    @Override
    public void initViews() {
        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_order_cast = (TextView) findViewById(R.id.tv_order_cast);
        tv_discount_amount = (TextView) findViewById(R.id.tv_discount_amount);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_dis_amount_2 = (TextView) findViewById(R.id.tv_dis_amount_2);
        tv_discount_coupons = (TextView) findViewById(R.id.tv_discount_coupons);
        tv_use_time_range = (TextView) findViewById(R.id.tv_use_time_range);
        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
        tv_tuikuan = (TextView) findViewById(R.id.tv_tuikuan);
        tv_deviced_id = (TextView) findViewById(R.id.tv_deviced_id);
        tv_deviced_type = (TextView) findViewById(R.id.tv_deviced_type);
        tv_lockInsertCode = (TextView) findViewById(R.id.tv_lockInsertCode);
        tv_fajin_cancel = (TextView) findViewById(R.id.tv_fajin_cancel);
        tv_next_ticket = (TextView) findViewById(R.id.tv_next_ticket);
        findViewById(R.id.tv_next_ticket).setOnClickListener(this);
        findViewById(R.id.ll_cast_rules2).setOnClickListener(this);
        findViewById(R.id.ll_cast_rules).setOnClickListener(this);
        tv_tuikuan.setOnClickListener(this);
        tv_fajin_cancel.setOnClickListener(this);

        ll_end_layout = findViewById(R.id.ll_end_layout);
        ll_bottom_pay = findViewById(R.id.ll_bottom_pay);
        ll_cast_detail = findViewById(R.id.ll_cast_detail);
        ll_select_coupons = findViewById(R.id.ll_select_coupons);
        ll_lockInsertCode = findViewById(R.id.ll_lockInsertCode);
        // The handler is bound to the main looper, so handleMessage runs on the UI thread and can
        // start the request that ends in view updates.
        if (getMainLooper() != null) {
            clockHandler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Drops any other queued what-0 messages, so several queued triggers lead to a
                    // single reload.
                    clockHandler.removeMessages(0);
                    if (isDes) {
                        return;
                    }
                    initData();
                }
            };
        }
    }

    /**
     * 2 shows the lock-insert-code row; any other value hides it.
     */
    private int lockType;
    private Handler clockHandler;

    @Override
    public void initData() {
        // Read again on every call, so event- or handler-driven refreshes reload the same order.
        id = getIntent().getStringExtra("id");
        Request<String> request = NoHttp.createStringRequest(Api.getOrderdetail, RequestMethod.POST);
        request.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Only code 100 counts as success; any other code shows the server's message
                    // and leaves the screen unchanged.
                    if (jObject.getInt("code") == 100) {
                        JSONObject jdata = jObject.getJSONObject("data");
                        MyUtils.log("订单详情==================" + jdata);
                        orderBean = ParseProtocol.parseOrderDetail(jdata.getJSONObject("order"));
                        // useTime sits beside "order" in the data object, not inside it, so it is
                        // copied onto the bean by hand.
                        orderBean.useTime = jdata.optString("useTime");
                        deviced_id = jdata.getJSONObject("product").optString("productNo");
                        deviced_type = jdata.getJSONObject("product").optString("equipmentType");
                        // A missing, null or non-numeric lockType falls back to 1, the single-slot
                        // lock, as on the order list.
                        lockType = jdata.getJSONObject("product").optInt("lockType", 1);
                        lockInsertCode = jdata.getJSONObject("product").optString("lockInsertCode");//锁片编号
                        // Without a cardSlotNo field the stored slot number is an empty string.
                        String cardSlotNo = "";
                        if (jdata.getJSONObject("product").has("cardSlotNo")) {
                            cardSlotNo = jdata.getJSONObject("product").optString("cardSlotNo");
                        }
                        // Without a cardSlotNum field the slot count defaults to 1.
                        int cardSlotNum = 1;
                        if (jdata.getJSONObject("product").has("cardSlotNum")) {
                            cardSlotNum = jdata.getJSONObject("product").optInt("cardSlotNum", 1);
                        }

                        // Default kept only when the product has no lockKey field.
                        String key = "123456";
                        if (jdata.getJSONObject("product").has("lockKey")) {
                            key = jdata.getJSONObject("product").optString("lockKey");
                        }

                        String lockCode = "";
                        if (jdata.getJSONObject("product").has("lockCode")) {
                            lockCode = jdata.getJSONObject("product").optString("lockCode");
                        }
                        String productNo = "";
                        if (jdata.getJSONObject("product").has("productNo")) {
                            productNo = jdata.getJSONObject("product").optString("productNo");
                        }

                        remark = jdata.getJSONObject("order").optString("remark");
                        // Stores this order's lock and product data under fixed preference keys;
                        // each successful load overwrites the values from the previous order.
                        SpUtils.putData(mActivity, "LOCK_TYPE", lockType);
                        SpUtils.putData(mActivity, "CURRENT_SLOT_NUM", cardSlotNum);
                        SpUtils.putData(mActivity, "CURRENT_SLOT_NO", cardSlotNo);
                        SpUtils.putData(mActivity, "URRENT_LOCK_SHEET_CODE", lockInsertCode);
                        SpUtils.putData(mActivity, "LOCK_KEY", key);
                        SpUtils.putData(mActivity, "orderId", id);

                        SpUtils.putData(mActivity, "CURRENT_DEVICE_ID", lockCode);
                        SpUtils.putData(mActivity, "PRODUCT_NO", productNo);


                        // Replaces the equipment letter with its display name: G bedside cabinet,
                        // C companion bed, Y companion chair. Any other code, including an empty
                        // one, is shown as received.
                        if (deviced_type.equals("G")) {
                            deviced_type = "床头柜";
                        } else if (deviced_type.equals("C")) {
                            deviced_type = "陪护床";
                        } else if (deviced_type.equals("Y")) {
                            deviced_type = "陪护椅";
                        }
                        updateUI();
                    } else {
                        MyUtils.showToast(mActivity, jObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP code and the exception, then shows a generic network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Fills the fields common to every order, then applies a per-status layout chosen by
     * payStatus. An unlisted payStatus leaves the status text and visibilities as they already
     * were.
     */
    private void updateUI() {
        tv_hospital_name.setText(orderBean.hospitalName);
        tv_order_no.setText(orderBean.orderSn);
        tv_start_time.setText(orderBean.startTime);
        tv_end_time.setText(orderBean.closeDoortime);
        tv_order_cast.setText(orderBean.orderAmount + "元");
        tv_discount_amount.setText(orderBean.discountAmount + "元");
        tv_use_time_range.setText(orderBean.useTime);
        tv_deviced_id.setText(deviced_id);
        tv_deviced_type.setText(deviced_type);

        // The lock insert code only applies to lockType 2 products; for other types the whole row
        // is removed.
        if (lockType == 2) {
            tv_lockInsertCode.setText(lockInsertCode);
        } else {
            ll_lockInsertCode.setVisibility(View.GONE);
        }

        // payType 1 and 4 show Alipay, 2 and 6 show WeChat, and anything else, null included,
        // shows balance.
        if ("1".equals(orderBean.payType)) {
            tv_pay_type.setText("支付宝");
        } else if ("2".equals(orderBean.payType) || "6".equals(orderBean.payType)) {
            tv_pay_type.setText("微信");
        } else if ("4".equals(orderBean.payType)) {
            tv_pay_type.setText("支付宝");
        } else  {
            tv_pay_type.setText("余额");
        }
        tv_pay_time.setText(orderBean.payTime);
        // Completed: hides the pay bar and next button first. checkTui must run after this,
        // because it may show the bar again with the refund button.
        if ("2".equals(orderBean.payStatus)) {
            tv_pay_amount.setText(orderBean.payAmount + "元");
            tv_order_status.setText("已完成");
            tv_order_status.setTextColor(Color.parseColor("#999999"));
            ll_cast_detail.setVisibility(View.VISIBLE);
            ll_select_coupons.setVisibility(View.GONE);
            ll_end_layout.setVisibility(View.VISIBLE);
            ll_bottom_pay.setVisibility(View.GONE);
            tv_dis_amount_2.setVisibility(View.GONE);
            tv_order_money.setText("");
            tv_dis_amount_2.setText("");
            tv_next_ticket.setVisibility(View.GONE);
            checkTui();
        } else if ("1".equals(orderBean.payStatus)) {
            tv_order_status.setText("进行中");
            tv_order_status.setTextColor(Color.parseColor("#1E91B7"));
            tv_pay_amount.setText(orderBean.payAmount + "元");
            ll_select_coupons.setVisibility(View.GONE);
            ll_cast_detail.setVisibility(View.VISIBLE);
            ll_end_layout.setVisibility(View.GONE);
            checkTui();
        } else if ("0".equals(orderBean.payStatus)) {
            tv_order_status.setText("待支付");
            tv_order_status.setTextColor(Color.parseColor("#F19041"));
            ll_cast_detail.setVisibility(View.GONE);
            tv_pay_amount.setText("");
            ll_bottom_pay.setVisibility(View.VISIBLE);
            tv_next_ticket.setVisibility(View.VISIBLE);
            tv_tuikuan.setVisibility(View.GONE);
            ll_end_layout.setVisibility(View.GONE);
            tv_order_money.setText(orderBean.payAmount);
            tv_dis_amount_2.setText("");
            tv_discount_coupons.setText("-¥" + orderBean.discountAmount);
            ll_select_coupons.setVisibility(View.GONE);
            if (orderBean.orderType.equals("2")) {
                tv_fajin_cancel.setVisibility(View.VISIBLE);
            }
        } else if ("-2".equals(orderBean.payStatus)) {
            tv_pay_amount.setText(orderBean.payAmount + "元");
            tv_order_status.setText("退款中");
            tv_order_status.setTextColor(Color.parseColor("#F19041"));
            ll_cast_detail.setVisibility(View.VISIBLE);
            ll_select_coupons.setVisibility(View.GONE);
            ll_end_layout.setVisibility(View.VISIBLE);
            ll_bottom_pay.setVisibility(View.GONE);
        } else if ("4".equals(orderBean.payStatus)) {
            tv_order_status.setText("退款成功");
            tv_order_status.setTextColor(Color.parseColor("#F19041"));
            tv_pay_amount.setText(orderBean.payAmount + "元");
            ll_cast_detail.setVisibility(View.VISIBLE);
            ll_select_coupons.setVisibility(View.GONE);
            ll_end_layout.setVisibility(View.VISIBLE);
            ll_bottom_pay.setVisibility(View.GONE);
        } else if ("5".equals(orderBean.payStatus)) {
            tv_order_status.setText("退款失败");
            tv_order_status.setTextColor(Color.parseColor("#F19041"));
            tv_pay_amount.setText(orderBean.payAmount + "元");
            ll_cast_detail.setVisibility(View.VISIBLE);
            ll_select_coupons.setVisibility(View.GONE);
            ll_end_layout.setVisibility(View.VISIBLE);
            ll_bottom_pay.setVisibility(View.GONE);
        } else if ("-1".equals(orderBean.payStatus)) {
            tv_order_status.setText("支付失败");
            tv_order_status.setTextColor(Color.parseColor("#999999"));
            tv_pay_amount.setText(orderBean.payAmount + "元");
            ll_cast_detail.setVisibility(View.VISIBLE);
            ll_select_coupons.setVisibility(View.GONE);
            ll_end_layout.setVisibility(View.VISIBLE);
            ll_bottom_pay.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether a refund may be offered and shows or hides the pay bar with the refund
     * button to match.
     */
    private void checkTui() {
        // An empty usage time counts as zero minutes, and the "0" is written back into the bean.
        if (TextUtils.isEmpty(orderBean.totalTimeValue)) {
            orderBean.totalTimeValue = "0";
        }
        // Truncates toward zero, so "15.9" gives 15 and stays refundable, while "16.2" gives 16
        // and does not.
        int useMinute = (int) Float.parseFloat(orderBean.totalTimeValue);
        if ("2".equals(orderBean.payStatus) && !"2".equals(orderBean.orderType)
                && useMinute <= 15) {//已完成且使用时长小于等于15分钟可以退款
            ll_bottom_pay.setVisibility(View.VISIBLE);
            tv_next_ticket.setVisibility(View.GONE);
            tv_order_money.setText("");
            tv_dis_amount_2.setText("");
            tv_tuikuan.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_pay.setVisibility(View.GONE);
            tv_tuikuan.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come before the first successful load do nothing.
        if (null == orderBean) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_next_ticket:
                boolean isDiscount = false;
                // An absent discount means none; any positive value marks the order as discounted
                // for the payment screen.
                if (!TextUtils.isEmpty(orderBean.discount) && Double.parseDouble(orderBean.discount) > 0) {
                    isDiscount = true;
                }
                // The remark is passed to the payment flow through preferences rather than as an
                // intent extra.
                SpUtils.putData(mActivity, "REMARK", remark);
                // Opens payment for this order id, with the discount flag worked out above.
                startActivity(new Intent(mActivity, PayDirectActivity.class)
                        .putExtra("just_pay", 1)
                        .putExtra("id", id)
                        .putExtra("isDiscount", isDiscount));
                break;
            case R.id.ll_select_coupons:
                // The result of request 11 comes back in onActivityResult as the chosen coupon.
                startActivityForResult(new Intent(mActivity, SelectCouponsActivity.class), 11);
                break;
            case R.id.tv_tuikuan:
                // An invoice status of 1 (requested) or 2 (issued) blocks the refund with a
                // centered toast; any other value opens the refund screen.
                if ("1".equals(orderBean.isInvoice)) {//是否开发票
                    //已申请开票，不能退款
                    MyUtils.showToast(mActivity, "已申请开票，不能退款", Gravity.CENTER);
                    return;
                } else if ("2".equals(orderBean.isInvoice)) {
                    //发票已开具，不能退款
                    MyUtils.showToast(mActivity, "发票已开具，不能退款", Gravity.CENTER);
                    return;
                }
                // The refund screen receives the order-device id and the device serial, not the
                // order id used for loading.
                startActivity(new Intent(mActivity, TuiBackOrderActivity.class)
                        .putExtra("id", orderBean.orderDeviceId)
                        .putExtra("deviceId", orderBean.deviceSn));
                break;
            case R.id.ll_cast_rules:
            // Both fee-rule rows open the same protocol screen with flag 3.
            case R.id.ll_cast_rules2:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                        .putExtra("flag", 3));
                break;
            case R.id.tv_fajin_cancel:
                // The cancel screen receives orderDeviceId under the key "orderId".
                startActivity(new Intent(mActivity, DelayCancelRequestActivity.class)
                        .putExtra("orderId", orderBean.orderDeviceId));
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the coupon picker; a null intent, such as when the picker is cancelled,
        // changes nothing.
        if (requestCode == 11) {
            if (data != null) {
                CouponBean couponBean = (CouponBean) data.getSerializableExtra("data");
                // The coupon discount is divided by 10 and multiplied by the order amount.
                // Example: discount "8.5" and amount "20" give 0.85 × 20 = 17.00 to pay and 3.00
                // saved, shown in both discount fields.
                float discount = Float.parseFloat(couponBean.discount);
                discount = discount / 10;
                float myAmount = Float.parseFloat(orderBean.orderAmount);
                float realAmount = discount * myAmount;
                // Only the display changes; orderBean keeps its original amounts.
                tv_order_money.setText(MyUtils.get2Point(realAmount));
                tv_dis_amount_2.setText(" 已优惠¥" + MyUtils.get2Point(myAmount - realAmount));
                tv_discount_coupons.setText("-¥" + MyUtils.get2Point(myAmount - realAmount));

            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters first so no further type 7 event reaches the activity; isDes then stops any
        // clockHandler message still queued.
        EventBus.getDefault().unregister(this);
        isDes = true;
        super.onDestroy();
    }
}
