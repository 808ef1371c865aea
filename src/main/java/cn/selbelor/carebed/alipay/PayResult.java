/*
 * Holds the three values read from the Alipay SDK result map; each getter returns the stored
 * value, which is null when the map had no such key.
 */
package cn.selbelor.carebed.alipay;

import java.util.Map;

/**
 * The Alipay SDK's payV2 result: resultStatus ("9000" = paid), result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
