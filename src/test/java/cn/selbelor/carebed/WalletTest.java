/*
 * Robolectric tests for the wallet screens: the balance screen and its navigation, choosing a
 * recharge amount and handing it to WeChat Pay, withdraw validation and deduction, and the paged
 * record lists. Each test signs in and adjusts the backend user's balance or records. It then
 * starts the activity and uses waitFor to repeat a check until the screen shows the expected state
 * before asserting. Several tests also check that a failed or outside step leaves the balance and
 * the record count unchanged.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import cn.selbelor.carebed.activity.MyPurseActivity;
import cn.selbelor.carebed.activity.RechargeActivity;
import cn.selbelor.carebed.activity.RechargeRecordActivity;
import cn.selbelor.carebed.activity.WithdrawActivity;
import cn.selbelor.carebed.activity.WithdrawRecordActivity;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.wxpay.WXPayHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views exist and
     * its onCreate and onResume work has begun when this returns.
     */
    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Signs in with the balance the wallet screen stored for the other screens. */
    private void signInWithBalance() {
        signIn();
        // The value is kept as text with two decimals, and the recharge and withdraw tests check
        // the same 100.00 both on screen and as the backend balance of 100.0.
        SpUtils.putData(RuntimeEnvironment.getApplication(), "amount", "100.00");
    }

    @Test
    public void walletShowsBalanceAndOpensItsScreens() {
        signIn();
        user().balance = 88.5;
        Activity a = start(MyPurseActivity.class);
        // A balance of 88.5 is expected to be shown with two decimals, as 88.50.
        waitFor(() -> text(a, R.id.tv_pay_money).equals("88.50"));
        // Each click should start exactly one activity, and awaitNext returns that intent, whose
        // component names the screen opened.
        click(a, R.id.tv_recharge);
        assertEquals(RechargeActivity.class.getName(), awaitNext().getComponent().getClassName());
        click(a, R.id.tv_withdraw);
        assertEquals(WithdrawActivity.class.getName(), awaitNext().getComponent().getClassName());
        click(a, R.id.tv_recharge_record);
        assertEquals(RechargeRecordActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void rechargeClosedWhenNoAmountsConfigured() {
        signIn();
        // With no recharge amounts configured, the tap shows the closed notice and must not start
        // any screen, so next() stays null.
        backend.recharges.clear();
        Activity a = start(MyPurseActivity.class);
        click(a, R.id.tv_recharge);
        waitFor(() -> screen(a).contains("充值功能暂时关闭"));
        assertNull(next());
    }

    @Test
    public void rechargeByWechatHandsOutPayInfoButCreditsNothing() {
        signInWithBalance();
        Activity a = start(RechargeActivity.class);
        GridView gv = a.findViewById(R.id.gv_recharge_values);
        // Three amount tiles are expected, one of them 200, with the stored 100.00 balance shown
        // beside them.
        waitFor(() -> gv.getChildCount() == 3);
        assertTrue(screen(a).contains("100.00") && texts(gv).contains("200"));
        // Tapping the second tile gives its amount the highlight colour, and the first tile keeps
        // the default #333333.
        gv.getChildAt(1).performClick();
        waitFor(() -> ((TextView) gv.getChildAt(1).findViewById(R.id.tv_money_value)).getCurrentTextColor() == Color.parseColor("#1E91B7"));
        assertEquals(Color.parseColor("#333333"), ((TextView) gv.getChildAt(0).findViewById(R.id.tv_money_value)).getCurrentTextColor());
        // Submitting with WeChat should store "recharge" under outTime and set WXPayHttp.APP_ID.
        // The balance stays 100.0 and the records stay at 3, because payment happens outside the
        // app and nothing is credited here.
        click(a, R.id.ll_wx);
        click(a, R.id.tv_commit_recharge);
        waitFor(() -> "recharge".equals(SpUtils.getString(a, "outTime", "")));
        assertEquals("wx0000000000000000", WXPayHttp.APP_ID);
        assertEquals(100.0, user().balance, 0);
        assertEquals(3, user().records.size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void withdrawIsStoredAndDeducted() {
        signInWithBalance();
        Activity a = start(WithdrawActivity.class);
        assertEquals("可提现100.00元", text(a, R.id.tv_can_withdraw_amount));
        type(a, R.id.et_input_amount, "30");
        click(a, R.id.tv_commit_withdraw);
        // The screen finishes only after the request succeeds: 100.00 minus 30 leaves 70.0.
        waitFor(a::isFinishing);
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(70.0, user().balance, 0);
        // The new withdrawal goes to index 0, with type "-1" and the amount written as "30.00".
        assertEquals("-1 30.00", user().records.get(0).type + " " + user().records.get(0).amount);
    }

    @Test
    public void withdrawChecksAmount() {
        signInWithBalance();
        Activity a = start(WithdrawActivity.class);
        // An empty box, "0.00" and a lone "." are all rejected at once with a toast, so no wait is
        // needed; "." gets the empty-input message, not the zero one.
        click(a, R.id.tv_commit_withdraw);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_input_amount, "0.00");
        click(a, R.id.tv_commit_withdraw);
        assertEquals("提现金额不能为0", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_input_amount, ".");
        click(a, R.id.tv_commit_withdraw);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 100.01 is one cent over the 100.00 balance, and this message comes only after a wait.
        // The screen must stay open, with the balance and the 3 records untouched.
        type(a, R.id.et_input_amount, "100.01");
        click(a, R.id.tv_commit_withdraw);
        waitFor(() -> "提现金额超过可提现余额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(100.0, user().balance, 0);
        assertEquals(3, user().records.size());
    }

    @Test
    public void withdrawRecordsListed() {
        signInWithBalance();
        Activity w = start(WithdrawActivity.class);
        click(w, R.id.tv_withdraw_record);
        // The record screen is built from the intent the withdraw screen started, so any extras
        // that intent carries reach WithdrawRecordActivity.
        Activity a = Robolectric.buildActivity(WithdrawRecordActivity.class, awaitNext()).setup().get();
        // One withdrawal of 20.00 is expected, still under review (审核中), with its time shown as
        // stored.
        waitFor(() -> count(a) == 1);
        String s = screen(a);
        assertTrue(s, s.contains("20.00") && s.contains("审核中") && s.contains("2026-03-08 15:00:00"));
        refreshRefused(a);
    }

    @Test
    public void rechargeRecordsPageAndLoadMore() {
        signIn();
        // Eleven recharges of 10 with payType "6" go in ahead of the user's existing records; the
        // list is expected to show them as 10.00 via 微信.
        for (int i = 0; i < 11; i++) {
            Backend.Record r = new Backend.Record();
            r.type = "1";
            r.amount = "10";
            r.payType = "6";
            r.createTime = "2026-03-20 10:00:00";
            user().records.add(0, r);
        }
        Activity a = start(RechargeRecordActivity.class);
        // The first page shows 10 rows. Dragging at the end loads the next page of 3: the last
        // added recharge plus the older ones of 100.00 via 支付宝 and 50.00, for 13 in all.
        waitFor(() -> count(a) == 10);
        assertTrue(screen(a).contains("10.00") && screen(a).contains("微信") && screen(a).contains("充值金额"));
        toEnd(a);
        drag(a, -300);
        waitFor(() -> count(a) == 13);
        toEnd(a);
        String s = texts(list(a));
        assertTrue(s, s.contains("100.00") && s.contains("支付宝") && s.contains("50.00"));
        refreshRefused(a);
    }
}
