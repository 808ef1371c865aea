/*
 * Tests OrderDetailActivity on seeded orders chosen by id. open passes the id as an extra and
 * waits until the order number is filled in, which marks that the detail answer has arrived. Each
 * test then checks the screen text, the lock data written through SpUtils, and the activity each
 * button starts; started handles the click, the target check and returns the intent for its
 * extras. Backend orders and devices are edited before open so the fetch returns the edited
 * values.
 */
package cn.selbelor.carebed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.activity.DelayCancelRequestActivity;
import cn.selbelor.carebed.activity.OrderDetailActivity;
import cn.selbelor.carebed.activity.PayDirectActivity;
import cn.selbelor.carebed.activity.RegistProtocolActivity;
import cn.selbelor.carebed.activity.TuiBackOrderActivity;
import cn.selbelor.carebed.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The order detail, its lock data, pay, refund, rules and penalty cancel. */
public class OrderDetailTest extends AppTestBase {

    private OrderDetailActivity open(String id) {
        signIn();
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", id)).setup().get();
        // tv_order_no stays empty until the detail response is bound, so a non-empty value means
        // the page is ready.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_order_no)).getText().length() > 0);
        return a;
    }

    /**
     * Clicks the view, asserts the started activity's class, and returns the intent so callers can
     * read its extras.
     */
    private static Intent started(OrderDetailActivity a, int id, Class<?> expected) {
        click(a, id);
        Intent i = next();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void showsOrderAndDeviceAndStoresLockData() {
        OrderDetailActivity a = open("1002");
        String s = screen(a);
        // screen(a) joins the visible texts with newlines, so each check also pins the order of
        // labels and values.
        assertTrue(s, s.contains("进行中\n订单编号\nCB202603140001\n设备编号\nP100002\n设备类型\n陪护床\n插口编号\nLS0002\n"));
        assertTrue(s, s.contains("支付方式\n余额\n支付时间\n2026-03-14 21:00:30\n实付金额\n10.00元\n"));
        Context c = RuntimeEnvironment.getApplication();
        // Opening the ongoing order 1002 stores its device's lock data: lock type 2, slot count 4,
        // slot "02", the key, the device id, the product number and the order id.
        assertEquals(2, SpUtils.getInt(c, "LOCK_TYPE", 0));
        assertEquals(4, SpUtils.getInt(c, "CURRENT_SLOT_NUM", 0));
        assertEquals("02", SpUtils.getString(c, "CURRENT_SLOT_NO", ""));
        assertEquals("654321", SpUtils.getString(c, "LOCK_KEY", ""));
        assertEquals("861428042757403", SpUtils.getString(c, "CURRENT_DEVICE_ID", ""));
        assertEquals("P100002", SpUtils.getString(c, "PRODUCT_NO", ""));
        assertEquals("1002", SpUtils.getString(c, "orderId", ""));
        // Flag 3 opens the billing rules page, the same flag the agreement test loads.
        assertEquals(3, started(a, R.id.ll_cast_rules, RegistProtocolActivity.class).getIntExtra("flag", 0));
    }

    @Test
    public void unpaidOrdersPayAndPenaltyOrdersAskToCancel() {
        OrderDetailActivity a = open("1001");
        assertTrue(screen(a).contains("待支付"));
        // A plain unpaid order hides the penalty-cancel button.
        assertEquals(View.GONE, a.findViewById(R.id.tv_fajin_cancel).getVisibility());
        Intent pay = started(a, R.id.tv_next_ticket, PayDirectActivity.class);
        assertEquals("1001", pay.getStringExtra("id"));
        assertEquals(1, pay.getIntExtra("just_pay", 0));
        // Order 1001 carries a discount, so isDiscount is true.
        assertTrue(pay.getBooleanExtra("isDiscount", false));

        backend.devices.get(0).lockType = null;     // the penalty order's bed (CB0001) without a lock type
        backend.order("1007").discount = null;
        OrderDetailActivity p = open("1007");
        // When the device has no lock type, the stored LOCK_TYPE falls back to 1; any context
        // reads the same app-wide preferences.
        assertEquals(1, SpUtils.getInt(a, "LOCK_TYPE", 0));
        assertEquals("1007", started(p, R.id.tv_fajin_cancel, DelayCancelRequestActivity.class).getStringExtra("orderId"));
        assertFalse(started(p, R.id.tv_next_ticket, PayDirectActivity.class).getBooleanExtra("isDiscount", true));   // it has no discount
    }

    @Test
    public void refundOnlyForShortCompletedOrdersNotInvoiced() {
        // A completed order with a short use time offers refund, passing the order id and the
        // device serial.
        Intent refund = started(open("1003"), R.id.tv_tuikuan, TuiBackOrderActivity.class);
        assertEquals("1003", refund.getStringExtra("id"));
        assertEquals("CB0001", refund.getStringExtra("deviceId"));

        OrderDetailActivity invoiced = open("1005");
        click(invoiced, R.id.tv_tuikuan);
        // Order 1005 as seeded refuses refund because an invoice was applied for; after isInvoice
        // is set to "2", it refuses because the invoice was issued.
        assertEquals("已申请开票，不能退款", ShadowToast.getTextOfLatestToast());
        backend.order("1005").isInvoice = "2";
        OrderDetailActivity issued = open("1005");
        click(issued, R.id.tv_tuikuan);
        assertEquals("发票已开具，不能退款", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity.
        assertNull(next());

        // The refund button stays hidden for order 1004, and for order 1007 even after it is set
        // to paid with a short total time.
        assertEquals(View.GONE, open("1004").findViewById(R.id.tv_tuikuan).getVisibility());
        backend.order("1007").payStatus = "2";
        backend.order("1007").totalTimeValue = "10";
        assertEquals(View.GONE, open("1007").findViewById(R.id.tv_tuikuan).getVisibility());
    }
}
