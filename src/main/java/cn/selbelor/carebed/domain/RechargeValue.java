/*
 * Recharge option holding an amount and a recharge id, plus an isSelect flag.
 */
package cn.selbelor.carebed.domain;

public class RechargeValue {
    public boolean isSelect;
    public String amount;
    public String rechargeId;
}
