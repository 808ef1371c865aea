/*
 * Balance record entry: balance id, amount, payment type and creation time, all strings.
 */
package cn.selbelor.carebed.domain;

public class RecordBean {
    public String balanceId;
    public String amount;
    public String payType;
    public String createTime;
}
