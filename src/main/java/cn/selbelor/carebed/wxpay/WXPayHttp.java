package cn.selbelor.carebed.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Sends a WeChat pay request built from the server's prepay data.
 */
public class WXPayHttp {
    public static String APP_ID;
    public static String PARTNER_ID;

    public static WXPayHttp getInstance() {
        return new WXPayHttp();
    }

    public void setBody(String body) { // PayReq has no body: the order text stays with the server
    }

    public void WeixinPay(Context context, Map<String, String> map) {
        // APP_ID and PARTNER_ID must be set before this call; they are static and shared.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = map.get("prepayid");
        // This is the fixed value WeChat app pay expects.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = map.get("nonceStr");
        req.timeStamp = map.get("timeStamp");
        // The sign comes from the server and covers these fields. The map keys must match the
        // server's names, with "prepayid" in lower case.
        req.sign = map.get("sign");
        api.sendReq(req);
    }
}
