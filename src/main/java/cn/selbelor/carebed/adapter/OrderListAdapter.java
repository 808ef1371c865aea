/*
 * Renders the rental order list and handles its per-row actions. Row visibility and labels come
 * from payStatus and orderType. The buttons open the order detail, refund and penalty-cancel
 * screens. The pay button first fetches the order detail from the server. It stores the lock and
 * slot data in SpUtils preferences and only then opens the payment screen, which reads that data.
 */
package cn.selbelor.carebed.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.activity.DelayCancelRequestActivity;
import cn.selbelor.carebed.activity.OrderDetailActivity;
import cn.selbelor.carebed.activity.PayDirectActivity;
import cn.selbelor.carebed.activity.TuiBackOrderActivity;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {


    public OrderListAdapter(List<OrderBean> data) {
        super(R.layout.listitem_order_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderBean item) {
        // The top spacer shows only above the first row.
        int position = helper.getLayoutPosition();
        helper.setGone(R.id.v_top_view, position != 0);
        // The penalty-cancel button is hidden by default and shown again below only for penalty
        // orders (orderType "2").
        helper.setGone(R.id.tv_fajin_cancel, true);
        // Pending payment shows the button bar with the pay button and hides refund.
        if ("0".equals(item.payStatus)) {  //待支付
            helper.setGone(R.id.v_btn_line, false);
            helper.setGone(R.id.ll_btn_layout, false);
            helper.setGone(R.id.tv_2_pay, false);
            helper.setGone(R.id.tv_tui_kuan, true);
        } else {
            helper.setText(R.id.tv_order_amount, item.payAmount + "元");
            helper.setGone(R.id.v_btn_line, true);
            // An empty duration is treated as "0" so the parse below cannot fail on it.
            if (TextUtils.isEmpty(item.totalTimeValue)) {
                item.totalTimeValue = "0";
            }
            // The fractional part is cut off, for example "15.9" becomes 15, which still passes
            // the 15-minute refund check.
            int time = (int) Float.parseFloat(item.totalTimeValue);
            // Completed orders used for 15 minutes or less show refund only; the pay button is
            // hidden.
            if ("2".equals(item.payStatus) && time <= 15) {     //已完成且使用不超过15分钟的显示退款按钮
                helper.setGone(R.id.tv_tui_kuan, false);
                helper.setGone(R.id.ll_btn_layout, false);
                helper.setGone(R.id.v_btn_line, false);
                helper.setGone(R.id.tv_2_pay, true);
            } else { //其他情况隐藏按钮
                helper.setGone(R.id.v_btn_line, true);
                helper.setGone(R.id.ll_btn_layout, true);
                helper.setGone(R.id.tv_tui_kuan, true);
            }
        }

        // Penalty orders show overtimeAmount instead of payAmount and show the penalty tag,
        // overriding the amount set above.
        if ("2".equals(item.orderType)) {

            helper.setGone(R.id.tv_fajin_cancel, false);
            helper.setText(R.id.tv_order_amount, item.overtimeAmount + "元");

            //显示罚金标记
            helper.setGone(R.id.tv_fajin, false);
        } else {

            helper.setText(R.id.tv_order_amount, item.payAmount + "元");
            helper.setGone(R.id.tv_fajin, true);
        }

        // Usage time is hidden for in-progress orders and shown for every other status.
        helper.setGone(R.id.tv_user_time, "1".equals(item.payStatus));
        helper.setText(R.id.tv_start_time, item.startTime);
        helper.setText(R.id.tv_order_no, item.orderSn);
        helper.setText(R.id.tv_hospital_name, item.hospitalName);
        if (TextUtils.isEmpty(item.totalTimeValue)) {
            item.totalTimeValue = "0";
        }
        int time = (int) Float.parseFloat(item.totalTimeValue);
        // Over 60 minutes is split into hours and minutes, for example 135 gives 2小时15分钟. Exactly
        // 60 stays as 60分钟.
        if ((time) > 60) {
            helper.setText(R.id.tv_user_time, "使用了" + time / 60 + "小时" + time % 60 + "分钟");
        } else {
            helper.setText(R.id.tv_user_time, "使用了" + time + "分钟");
        }


        // Maps payStatus to a label and colour; a status not listed leaves both as they were.
        if ("2".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "已完成");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#999999"));
        } else if ("1".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "进行中");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#1E91B7"));
            // In-progress orders clear the amount, since any amount set above does not apply yet.
            helper.setText(R.id.tv_order_amount, "");
        } else if ("0".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "待支付");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#F19041"));
        } else if ("-2".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "退款中");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#1E91B7"));
        } else if ("-1".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "支付失败");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#999999"));
        } else if ("5".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "退款失败");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#F19041"));
        } else if ("4".equals(item.payStatus)) {
            helper.setText(R.id.tv_order_status, "退款成功");
            helper.setTextColor(R.id.tv_order_status, Color.parseColor("#1E91B7"));
        }


        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row opens the detail screen keyed by orderDeviceId.
                getContext().startActivity(new Intent(getContext(), OrderDetailActivity.class).putExtra("id", item.orderDeviceId));
            }
        });
        helper.getView(R.id.tv_2_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                boolean isDiscount = false;
                // An absent discount means none.
                if (!TextUtils.isEmpty(item.discount) && Double.parseDouble(item.discount) > 0) {
                    isDiscount = true;
                } else {
                    isDiscount = false;
                }
                // orderAmount is passed through unchanged to the payment screen once the detail
                // request succeeds.
                getOrderDetails(item.orderDeviceId, item.orderAmount,isDiscount);
            }
        });


        helper.getView(R.id.tv_tui_kuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refund is refused while an invoice is requested ("1") or issued ("2").
                if ("1".equals(item.isInvoice)) {
                    MyUtils.showToast(getContext(), "已申请开票，不能退款", Gravity.CENTER);
                    return;
                } else if ("2".equals(item.isInvoice)) {
                    MyUtils.showToast(getContext(), "发票已开具，不能退款", Gravity.CENTER);
                    return;
                }
                // The refund screen needs both the order id and the device serial.
                getContext().startActivity(new Intent(getContext(), TuiBackOrderActivity.class).putExtra("id", item.orderDeviceId).putExtra("deviceId", item.deviceSn));
            }
        });


        helper.getView(R.id.tv_fajin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The penalty-cancel request is keyed by the same orderDeviceId as the other
                // actions.
                getContext().startActivity(new Intent(getContext(), DelayCancelRequestActivity.class).putExtra("orderId", item.orderDeviceId));

            }
        });


    }

    /**
     * 获取订单详情，保存锁信息后跳转支付页
     *
     * @param mOrderId
     * @param orderAmount
     * @param isDiscount
     */
    private void getOrderDetails(final String mOrderId, final String orderAmount, final boolean isDiscount) {
        // Posts orderId to the order-detail endpoint. Only a response code of 100 stores the data
        // and opens payment; any other code, a parse error or a failed request leaves the user on
        // the list with no message.
        Request<String> request = NoHttp.createStringRequest(Api.getOrderdetail, RequestMethod.POST);
        request.add("orderId", mOrderId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {

            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    MyUtils.log("订单列表页获取订单详情==================" + response);
                    if (result.getInt("code") == 100) {
                        JSONObject orderDevice = result.getJSONObject("data").getJSONObject("product");
                        // Missing, null or non-numeric lock fields fall back to defaults, e.g. one
                        // slot and lock type 1.
                        int lockType = orderDevice.optInt("lockType", 1);
                        int cardSlotNum = orderDevice.optInt("cardSlotNum", 1);
                        // String fields fall back to an empty string when absent; lockKey has its
                        // own non-empty default.
                        String cardSlotNo = orderDevice.has("cardSlotNo") ? orderDevice.optString("cardSlotNo") : "";
                        String lockInsertCode = orderDevice.has("lockInsertCode") ? orderDevice.optString("lockInsertCode") : "";
                        String lockKey = orderDevice.has("lockKey") ? orderDevice.optString("lockKey") : "123456";
                        String lockCode = orderDevice.has("lockCode") ? orderDevice.optString("lockCode") : "";
                        String productNo = orderDevice.has("productNo") ? orderDevice.optString("productNo") : "";
                        // All fields are read before any preference is written, so a missing
                        // data.order object throws here and nothing is stored.
                        String remark = result.getJSONObject("data").getJSONObject("order").optString("remark");
                        // These values are written to preferences for the payment flow to read
                        // after the Activity starts, so they must be saved before startActivity.
                        SpUtils.putData(getContext(), "LOCK_TYPE", lockType);//开锁方式存入本地
                        SpUtils.putData(getContext(), "CURRENT_SLOT_NUM", cardSlotNum);//卡槽个数
                        SpUtils.putData(getContext(), "CURRENT_SLOT_NO", cardSlotNo);  //卡槽号
                        SpUtils.putData(getContext(), "URRENT_LOCK_SHEET_CODE", lockInsertCode);
                        SpUtils.putData(getContext(), "LOCK_KEY", lockKey);
                        SpUtils.putData(getContext(), "orderId", mOrderId);
                        SpUtils.putData(getContext(), "CURRENT_DEVICE_ID", lockCode);
                        SpUtils.putData(getContext(), "PRODUCT_NO", productNo);
						SpUtils.putData(getContext(), "REMARK", remark);
                        // The just_pay extra of 1 opens the payment screen in direct-pay mode for
                        // this order.
                        getContext().startActivity(new Intent(getContext(), PayDirectActivity.class).putExtra("just_pay", 1).putExtra("id", mOrderId).putExtra("amount", orderAmount)   .putExtra("isDiscount", isDiscount));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, true);
    }


}
