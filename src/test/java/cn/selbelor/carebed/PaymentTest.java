/*
 * Tests PayDirectActivity on seeded orders: the amount shown, coupon choice, paying from balance,
 * the Alipay result poll, and the WeChat start. start builds the screen with the order id and
 * discount flag. open also waits for the amount, and pickCoupon runs the coupon screen and hands
 * its result back. Payments are made through pay, which selects a method, commits, and waits for
 * the toast; backend balances, order statuses and coupon statuses are then checked.
 */
package cn.selbelor.carebed;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.activity.PayDirectActivity;
import cn.selbelor.carebed.activity.SelectCouponsActivity;
import cn.selbelor.carebed.activity.UnlockActivity;
import cn.selbelor.carebed.domain.CouponBean;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.wxpay.WXPayHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** PayDirectActivity's amount, coupons, balance pay, Alipay and WeChat (never paid here). */
public class PaymentTest extends AppTestBase {

    /**
     * No wait here, so a caller can act before the first amount arrives.
     */
    private PayDirectActivity start(String id, boolean isDiscount) {
        signIn();
        return Robolectric.buildActivity(PayDirectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayDirectActivity.class).putExtra("just_pay", 1).putExtra("id", id).putExtra("isDiscount", isDiscount)).setup().get();
    }

    private PayDirectActivity open(String id, boolean isDiscount) {
        PayDirectActivity a = start(id, isDiscount);
        waitFor(() -> money(a).length() > 0);
        return a;
    }

    private static String money(PayDirectActivity a) {
        return text(a, R.id.tv_pay_money);
    }

    /** Opens the coupon choice, taps the coupon of that city there and hands its result back. */
    private static void pickCoupon(PayDirectActivity a, String city) {
        click(a, R.id.ll_select_coupons);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The coupon screen is requested with code 11, and its result is matched to that code.
        assertEquals(11, req.requestCode);
        SelectCouponsActivity s = Robolectric.buildActivity(SelectCouponsActivity.class, req.intent).setup().get();
        RecyclerView list = s.findViewById(R.id.rl_list);
        // Two seeded coupons are listed; only the row naming the given city is clicked.
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("使用城市:" + city)) list.getChildAt(i).performClick();
        }
        assertTrue(s.isFinishing());
        // Hands the coupon screen's result code and data back, as the framework would when it
        // finishes.
        shadowOf(a).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private void pay(PayDirectActivity a, int method, String toast) {
        click(a, method);
        click(a, R.id.tv_commit_pay);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void couponChosenThenPaidByBalance() {
        backend.order("1001").payAmount = "10.00";
        PayDirectActivity a = open("1001", false);
        assertEquals("订单支付", text(a, R.id.tv_title));
        assertEquals("10.00", money(a));
        pickCoupon(a, "杭州市");
        // The coupon takes 2.00 off 10.00, giving 8.00; paying from balance then leaves 100 - 8 =
        // 92, and coupon 0 is marked used.
        assertEquals("8.00", money(a));
        assertEquals("-¥2.00", text(a, R.id.tv_discount_amount));
        pay(a, R.id.ll_amount, "支付成功");
        assertEquals(92.0, user().balance, 0.001);
        assertEquals("1", backend.order("1001").payStatus);
        assertEquals("1", user().coupons.get(0).status);
        assertEquals(UnlockActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void couponPickedBeforeTheFirstAmountIsUsed() {
        backend.order("1001").payAmount = "10.00";
        CouponBean coupon = new CouponBean();
        coupon.userCouponId = "501";
        coupon.discount = "0.8";
        PayDirectActivity a;
        synchronized (backend) {                    // the stand-in answers no query meanwhile
            // start rather than open, since open would wait for an amount the held lock keeps
            // back.
            a = start("1001", false);
            click(a, R.id.ll_select_coupons);
            // The coupon arrives before the first amount; once loaded it still applies: 10.00 ×
            // 0.8 = 8.00.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 11, new Intent().putExtra("data", coupon));
        }
        waitFor(() -> money(a).equals("8.00"));
        pay(a, R.id.ll_amount, "支付成功");
        assertEquals(92.0, user().balance, 0.001);
        assertEquals("1", user().coupons.get(0).status);
    }

    @Test
    public void couponListEmptiesWhenRefreshRefused() {
        signIn();
        SelectCouponsActivity s = Robolectric.buildActivity(SelectCouponsActivity.class).setup().get();
        waitFor(() -> list(s).getChildCount() == 2);
        refreshRefused(s);
    }

    @Test
    public void alipaySuccessPollsUntilTheOrderIsPaid() {
        PayDirectActivity a = open("1001", false);
        ReflectionHelpers.callInstanceMethod(a, "CheckPayResult");     // where Alipay's success leads
        // Start time for a real-time wait of just over one second.
        long t = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - t > 1000);           // the first poll answers: not paid yet
        backend.order("1001").payStatus = "1";
        // Idling three seconds lets the next poll run and find the order paid, which opens the
        // unlock screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(UnlockActivity.class.getName(), awaitNext().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void couponOfAnotherCityRefusedAndNotUsed() {
        backend.order("1001").payAmount = "10.00";
        PayDirectActivity a = open("1001", false);
        pickCoupon(a, "宁波市");
        // A coupon from another city is refused with a toast, and the amount stays 10.00.
        waitFor(() -> "不能使用异地折扣券！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10.00", money(a));
        pay(a, R.id.ll_amount, "支付成功");
        // Paying 10.00 leaves 90, and that coupon's status stays "0".
        assertEquals(90.0, user().balance, 0.001);
        assertEquals("0", user().coupons.get(1).status);
    }

    @Test
    public void balancePayRefusedWhenShortAndCompletesPenaltyOrder() {
        user().balance = 5;
        PayDirectActivity a = open("1007", false);
        assertEquals("12.50", money(a));
        // The penalty order hides the coupon row.
        assertEquals(View.GONE, a.findViewById(R.id.ll_select_coupons).getVisibility());
        // A balance of 5 is below 12.50, so payment is refused and nothing changes.
        pay(a, R.id.ll_amount, "余额不足");
        assertEquals("0", backend.order("1007").payStatus);
        assertEquals(5.0, user().balance, 0.001);

        user().balance = 100;
        pay(a, R.id.ll_amount, "支付成功");
        // Paying the penalty order sets its status to "2" and leaves 100 - 12.50 = 87.5.
        assertEquals("2", backend.order("1007").payStatus);
        assertEquals(87.5, user().balance, 0.001);
        assertTrue(a.isFinishing());
    }

    @Test
    public void discountShownThenAlipayAndWechatLeaveTheOrderUnpaid() {
        // Seeds the lock type and slot number that the page shows in its slot row.
        SpUtils.putData(RuntimeEnvironment.getApplication(), "LOCK_TYPE", 2);
        SpUtils.putData(RuntimeEnvironment.getApplication(), "CURRENT_SLOT_NO", "02");
        PayDirectActivity a = open("1001", true);
        String s = screen(a);
        assertTrue(s, s.contains("槽号\n02\n"));
        // With isDiscount, the page shows the regular price and the new-user saving of 2.00,
        // giving 8.00 to pay.
        assertTrue(s, s.contains("常规价格\n¥ 10.00\n新用户已优惠2.00元（每人限享1次）\n"));
        assertTrue(s, s.contains("-¥0.00\n应付金额\n8.00\n"));
        // The ll_zfb path ends in this toast, and the order stays unpaid.
        pay(a, R.id.ll_zfb, "訂單狀態已變成待支付");
        assertEquals("0", backend.order("1001").payStatus);

        click(a, R.id.ll_wx);
        click(a, R.id.tv_commit_pay);
        // The ll_wx path writes the "outTime" preference; the order stays unpaid and the balance
        // stays 100.
        waitFor(() -> !SpUtils.getString(a, "outTime", "").isEmpty());
        assertEquals("1", SpUtils.getString(a, "outTime", ""));
        assertEquals("wx0000000000000000", WXPayHttp.APP_ID);
        assertEquals("0", backend.order("1001").payStatus);
        assertEquals(100.0, user().balance, 0.001);
    }
}
