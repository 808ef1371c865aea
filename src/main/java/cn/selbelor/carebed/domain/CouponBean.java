/*
 * Coupon record, Serializable so that a chosen coupon can be passed as an Intent extra.
 */
package cn.selbelor.carebed.domain;

import java.io.Serializable;

public class CouponBean implements Serializable {
    public String status;//状态
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String discount;
    public String areaName;//区域
    public String userCouponId;//优惠卷id
}
