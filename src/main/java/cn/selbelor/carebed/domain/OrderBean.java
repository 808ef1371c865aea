package cn.selbelor.carebed.domain;

/**
 * All values are kept as strings as received; isSelect and showTui only hold list UI state.
 */
public class OrderBean {
    public String hospitalName;//医院名称
    public String hospitalAddress;//医院地址
    public String useTime;//使用时长
    public String derviceStatus;//病床状态
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String discount;
    public String orderAmount;//金额
    public String overtimeAmount;//超时费用
    public String payStatus;//订单状态
    public String payType;//支付方式
    public String status;
    public String isInvoice;//是否开票
    public String closeDoortime;//关门时间
    public String isOvertime;//是否超时
    public String deviceSn;//设备编号
    public String payAmount;//支付金额
    public String payTime;//支付时间
    public String hospitalId;//医院id
    public String orderDeviceId;//订单id
    public String orderSn;//订单号
    public String orderType;//订单类型
    public String discountAmount;//折扣
    public boolean isSelect;
    public boolean showTui;
    public String totalTimeValue;
}
