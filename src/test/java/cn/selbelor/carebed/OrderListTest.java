/*
 * Tests OrderListActivity: the tab pager, the rows of each page, and the buttons on each row. open
 * signs in and waits for the first page's list to show rows. list reaches into a pager fragment's
 * view, row finds a row by its order number, and line flattens a row's texts so a whole row can be
 * checked in one string. The tall-screen qualifier on the class lets every row be laid out as a
 * child, so getChildCount counts all of them.
 */
package cn.selbelor.carebed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.activity.DelayCancelRequestActivity;
import cn.selbelor.carebed.activity.OrderListActivity;
import cn.selbelor.carebed.activity.PayDirectActivity;
import cn.selbelor.carebed.activity.TuiBackOrderActivity;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The order list, its tabs and pager, the rows and their buttons. */
@Config(qualifiers = "w400dp-h3000dp")
public class OrderListTest extends AppTestBase {

    private OrderListActivity open() {
        signIn();
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // Rows arrive asynchronously, so the test waits until the first page shows any.
        waitFor(() -> list(a, 0).getChildCount() > 0);
        return a;
    }

    private static RecyclerView list(OrderListActivity a, int page) {
        // The fragment's view is null until the pager creates that page, hence the null return,
        // which callers check.
        View v = a.fragmentList.get(page).getView();
        return v == null ? null : v.findViewById(R.id.rl_list);
    }

    /** The row of the order with this number, or null. */
    private static View row(RecyclerView list, String orderSn) {
        // Only laid-out children are scanned, so a row must be on screen to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = list.getChildAt(i).findViewById(R.id.tv_order_no);
            if (no != null && orderSn.equals(no.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void listsOrdersWithStatusAmountAndButtons() {
        OrderListActivity a = open();
        RecyclerView l = list(a, 0);
        // The first tab lists all seven seeded orders.
        assertEquals(7, l.getChildCount());
        // Fields after the hospital name: status, order number, time, usage, amount, then any
        // button labels.
        assertEquals("待支付|CB202603150001|2026-03-15 20:00:00|使用了0分钟|8.00元|去支付|", line(l, "CB202603150001"));
        assertEquals("进行中|CB202603140001|2026-03-14 21:00:00|", line(l, "CB202603140001"));
        assertEquals("已完成|CB202603130001|2026-03-13 20:00:00|使用了12分钟|10.00元|申请退款|", line(l, "CB202603130001"));
        // Usage is shown as hours and minutes once it passes an hour, and as minutes alone below
        // that.
        assertEquals("已完成|CB202603100001|2026-03-10 20:00:00|使用了10小时35分钟|8.00元|", line(l, "CB202603100001"));
        assertEquals("退款成功|CB202603020001|2026-03-02 20:00:00|使用了5分钟|8.00元|", line(l, "CB202603020001"));
        // The penalty order adds a penalty label, its amount, and both a cancel-penalty button and
        // a pay button.
        assertEquals("待支付|CB202603120001|2026-03-11 20:00:00|使用了13小时30分钟|超时罚金|12.50元|申请取消罚金|去支付|",
                line(l, "CB202603120001"));

        row(l, "CB202603130001").findViewById(R.id.tv_tui_kuan).performClick();
        Intent refund = next();
        assertEquals(TuiBackOrderActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("1003", refund.getStringExtra("id"));
        assertEquals("CB0001", refund.getStringExtra("deviceId"));

        row(l, "CB202603120001").findViewById(R.id.tv_fajin_cancel).performClick();
        Intent cancel = next();
        assertEquals(DelayCancelRequestActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("1007", cancel.getStringExtra("orderId"));

        // paying from the list stores the order's lock data first, then opens the payment
        backend.order("1001").deviceSn = "CB0002";
        // With the order's device changed to CB0002, the stored lock data below comes from that
        // device's record.
        row(l, "CB202603150001").findViewById(R.id.tv_2_pay).performClick();
        // awaitNext waits, because the payment screen is started only after the asynchronous
        // lookup.
        Intent pay = awaitNext();
        assertEquals(PayDirectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1001", pay.getStringExtra("id"));
        assertTrue(pay.getBooleanExtra("isDiscount", false));
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(2, SpUtils.getInt(c, "LOCK_TYPE", 0));
        assertEquals(4, SpUtils.getInt(c, "CURRENT_SLOT_NUM", 0));
        // The sheet code is written under exactly this key.
        assertEquals("LS0002", SpUtils.getString(c, "URRENT_LOCK_SHEET_CODE", ""));
        assertEquals("861428042757403", SpUtils.getString(c, "CURRENT_DEVICE_ID", ""));
    }

    @Test
    public void payFromListWithoutDiscountOrLockType() {
        backend.devices.get(0).lockType = null;     // the penalty order's bed (CB0001)
        backend.order("1007").discount = null;
        OrderListActivity a = open();
        row(list(a, 0), "CB202603120001").findViewById(R.id.tv_2_pay).performClick();     // it has no discount
        Intent pay = awaitNext();
        assertEquals("1007", pay.getStringExtra("id"));
        assertFalse(pay.getBooleanExtra("isDiscount", true));
        // Without a device lock type, the stored LOCK_TYPE falls back to 1.
        assertEquals(1, SpUtils.getInt(a, "LOCK_TYPE", 0));
    }

    @Test
    public void delayedReloadWaitsItsSeconds() throws Exception {
        OrderListActivity a = open();
        backend.order("1002").payStatus = "4";
        Thread.sleep(1000);                         // the list's one-second fetch throttle
        // Event code 8 with timeSec asks the list to reload after that many seconds, here 3.
        MessageEvent e = new MessageEvent(8);
        e.timeSec = 3;
        EventBus.getDefault().post(e);
        // Two of the three seconds pass, so the row must still show the old status.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A real pause lets any off-looper fetch post back before idling, so an early reload would
        // show up here.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(line(list(a, 0), "CB202603140001").startsWith("进行中"));
        // The last second triggers the reload, which picks up the status changed above.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> line(list(a, 0), "CB202603140001").startsWith("退款成功"));
    }

    @Test
    public void refundFromListBlockedOnceInvoiced() {
        backend.order("1003").isInvoice = "2";
        OrderListActivity a = open();
        // The row of a seeded order whose invoice was applied for.
        row(list(a, 0), "CB202603050001").findViewById(R.id.tv_tui_kuan).performClick();
        assertEquals("已申请开票，不能退款", ShadowToast.getTextOfLatestToast());
        // The row of order 1003, whose isInvoice was set to "2" above.
        row(list(a, 0), "CB202603130001").findViewById(R.id.tv_tui_kuan).performClick();
        assertEquals("发票已开具，不能退款", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void tabsSelectTheirPageAndHighlight() {
        OrderListActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_line_1).getVisibility());
        // Tabs map to zero-based pages, so rl_tab_4 selects item 3. That page's list loads on
        // demand, hence the wait.
        click(a, R.id.rl_tab_4);
        assertEquals(3, a.vp_content.getCurrentItem());
        waitFor(() -> list(a, 3) != null && list(a, 3).getChildCount() == 3);
        assertNotNull(row(list(a, 3), "CB202603100001"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_line_4).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_line_1).getVisibility());

        click(a, R.id.rl_tab_5);
        assertEquals(4, a.vp_content.getCurrentItem());
        waitFor(() -> list(a, 4) != null && list(a, 4).getChildCount() == 1);
        assertTrue(texts(list(a, 4)).contains("退款成功"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_line_5).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_line_4).getVisibility());
    }

    /** The row's texts after the hospital name, joined by "|". */
    private static String line(RecyclerView list, String orderSn) {
        // texts ends each text with "\n". Each "\n" becomes "|" and the regex drops the first
        // field. For example, "H\n待支付\nX\n" becomes "待支付|X|", and the trailing "|" remains.
        return texts(row(list, orderSn)).replace("\n", "|").replaceFirst("^[^|]*\\|", "");
    }
}
