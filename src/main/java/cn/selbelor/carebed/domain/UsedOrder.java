/*
 * Used order summary: hospital, creation time, ids and amount, plus an isSelect flag.
 */
package cn.selbelor.carebed.domain;

public class UsedOrder {
    public String hospitalName;
    public String createTime;
    public String orderDeviceId;
    public String orderSn;
    public String orderAmount;
    public boolean isSelect;
}
