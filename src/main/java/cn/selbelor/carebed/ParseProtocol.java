/*
 * Converts JSON from server responses into the app's domain beans, one static method per response
 * shape, with no shared state. Each list method walks the array by index, copies named keys into a
 * fresh bean and appends it, so list order matches array order. getJSONObject throws JSONException
 * when an element is not an object, and that aborts the whole list. Every field is read with
 * optString, so a missing key gives an empty string instead of an exception.
 */
package cn.selbelor.carebed;

import cn.selbelor.carebed.domain.CouponBean;
import cn.selbelor.carebed.domain.HelpBean;
import cn.selbelor.carebed.domain.MessageBean;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.domain.RechargeValue;
import cn.selbelor.carebed.domain.RecordBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述： 解析数据的工具类
 */

public class ParseProtocol {
    /**
     * An empty array returns an empty list; the server key createTime lands in the bean's time
     * field.
     */
    public static List<MessageBean> parseMessageList(JSONArray data) throws JSONException {
        List<MessageBean> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject info = data.getJSONObject(i);
            MessageBean msg = new MessageBean();
            msg.title = info.optString("title");
            msg.content = info.optString("content");
            msg.time = info.optString("createTime");
            list.add(msg);
        }

        return list;
    }

    /**
     * Builds recharge history rows; amount, balanceId and payType are kept as the raw strings the
     * server sent, with no conversion.
     */
    public static List<RecordBean> parseRechargeList(JSONArray data) throws JSONException {
        List<RecordBean> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject info = data.getJSONObject(i);
            RecordBean record = new RecordBean();
            record.amount = info.optString("amount");
            record.createTime = info.optString("createTime");
            record.balanceId = info.optString("balanceId");
            record.payType=info.optString("payType");
            list.add(record);
        }

        return list;
    }


    /**
     * Only the element at index 0 gets isSelect set to true, so a list from a non-empty array
     * starts with its first amount preselected. For three entries the first is true and the other
     * two keep the bean's initial isSelect; an empty array leaves nothing selected.
     */
    public static List<RechargeValue> parseRechargeValues(JSONArray data) throws JSONException {
        List<RechargeValue> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject info = data.getJSONObject(i);
            RechargeValue value = new RechargeValue();
            value.amount = info.optString("amount");
            value.rechargeId = info.optString("rechargeId");
            if (i == 0) {
                value.isSelect = true;
            }
            list.add(value);
        }

        return list;
    }

    /**
     * Copies coupon fields verbatim; status and the start and end times stay strings, and no
     * filtering or date parsing happens here.
     */
    public static List<CouponBean> parseCoupons(JSONArray data) throws JSONException {
        List<CouponBean> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject info = data.getJSONObject(i);
            CouponBean bean = new CouponBean();
            bean.discount = info.optString("discount");
            bean.areaName = info.optString("areaName");
            bean.startTime = info.optString("startTime");
            bean.endTime = info.optString("endTime");
            bean.status = info.optString("status");
            bean.userCouponId = info.optString("userCouponId");
            list.add(bean);
        }

        return list;
    }

    /**
     * Reads the summary keys for an order list, including hospitalAddress and status. It skips
     * endTime, discountAmount, closeDoortime, payType, useTime and hospitalId, so those fields
     * keep the bean's initial values. The wildcard return type lets callers read the items as
     * OrderBean but not add to the list.
     */
    public static List<? extends OrderBean> parseOrderList(JSONArray data) throws JSONException {
        List<OrderBean> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject info = data.getJSONObject(i);
            OrderBean item = new OrderBean();
            item.orderDeviceId = info.optString("orderDeviceId");
            item.startTime = info.optString("startTime");
            item.payStatus = info.optString("payStatus");
            item.orderSn = info.optString("orderSn");
            item.hospitalAddress = info.optString("hospitalAddress");
            item.hospitalName = info.optString("hospitalName");
            item.totalTimeValue = info.optString("totalTimeValue");
            item.orderAmount = info.optString("orderAmount");
            item.isOvertime = info.optString("isOvertime");
            item.overtimeAmount = info.optString("overtimeAmount");
            item.payAmount = info.optString("payAmount");
            item.derviceStatus = info.optString("derviceStatus");
            item.deviceSn=info.optString("deviceSn");
            item.payTime=info.optString("payTime");
            item.orderType =info.optString("orderType");
            item.isInvoice =info.optString("isInvoice");
            item.status =info.optString("status");
            item.discount = info.optString("discount");

            list.add(item);
        }
        return list;
    }

    /**
     * Stores each help entry's title and content as the raw strings received; no HTML is processed
     * here.
     */
    public static List<? extends HelpBean> parseHelpCenter(JSONArray data) throws JSONException {
        List<HelpBean> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject info = data.getJSONObject(i);
            HelpBean item = new HelpBean();
            item.htmlTitle = info.optString("htmlTitle");
            item.htmlContent = info.optString("htmlContent");
            list.add(item);
        }
        return list;
    }

    /**
     * Fills one OrderBean from a single object rather than an array. It reads the timing and
     * payment keys that parseOrderList skips, but not hospitalAddress or status. A partial object
     * still yields a bean, with empty strings for absent keys.
     */
    public static OrderBean parseOrderDetail(JSONObject data) throws JSONException {
        OrderBean bean = new OrderBean();
        bean.orderDeviceId = data.optString("orderDeviceId");
        bean.payStatus = data.optString("payStatus");
        bean.hospitalName = data.optString("hospitalName");
        bean.totalTimeValue = data.optString("totalTimeValue");
        bean.orderSn = data.optString("orderSn");
        bean.startTime = data.optString("startTime");
        bean.endTime = data.optString("endTime");
        bean.orderAmount = data.optString("orderAmount");
        bean.discountAmount = data.optString("discountAmount");
        bean.overtimeAmount = data.optString("overtimeAmount");
        bean.closeDoortime = data.optString("closeDoortime");
        bean.payType = data.optString("payType");
        bean.payTime = data.optString("payTime");
        bean.payAmount = data.optString("payAmount");
        bean.isOvertime = data.optString("isOvertime");
        bean.useTime = data.optString("useTime");
        bean.deviceSn = data.optString("deviceSn");
        bean.orderType = data.optString("orderType");
        bean.derviceStatus = data.optString("derviceStatus");
        bean.hospitalId = data.optString("hospitalId");
        bean.isInvoice = data.optString("isInvoice");
        bean.discount = data.optString("discount");
        return bean;
    }
}
