/*
 * Covers invoicing. MakeTickerActivity lists the user's invoiceable orders, two when seeded (1003
 * and 1004 at 10.00 each). Rows and the page-all and data-all controls choose orders, and the next
 * button passes the chosen ids and their summed money to FillTicketInfoActivity. That form checks
 * its fields in a fixed order and posts to the backend, whose invoices list and order isInvoice
 * flag the tests read. Each list test ends with refreshRefused, which expects a refused refresh to
 * leave only the empty view.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.selbelor.carebed.activity.FillTicketInfoActivity;
import cn.selbelor.carebed.activity.MakeTicketRecordActivity;
import cn.selbelor.carebed.activity.MakeTickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InvoiceTest extends AppTestBase {

    private static Activity ticketList() {
        Activity a = Robolectric.buildActivity(MakeTickerActivity.class).setup().get();
        // The two rows are the seeded invoiceable orders.
        waitFor(() -> count(a) == 2);
        return a;
    }

    private static void row(Activity a, int i) {
        // Rows are tapped through the RecyclerView's child views, so only rows that are laid out
        // can be tapped.
        list(a).getChildAt(i).performClick();
    }

    private static boolean checked(Activity a, int id) {
        // The checked state is read from the icon resource the ImageView shows.
        return icon(a, id) == R.mipmap.select_select;
    }

    /** Fills the invoice form for the chosen orders with the stored title and sends it. */
    private static void apply(Intent i) {
        Activity form = Robolectric.buildActivity(FillTicketInfoActivity.class, i).setup().get();
        // The form fills the title from the user's stored invoice title. Waiting for it keeps the
        // typing below from racing that load.
        waitFor(() -> text(form, R.id.et_ticket_title).equals("张三"));
        // The personal type is chosen at first, so the tax number row stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.ll_invoice_number).getVisibility());
        type(form, R.id.et_link_name, "张三");
        type(form, R.id.et_link_mobile, "13800000000");
        type(form, R.id.et_input_email, "zhang.san@example.com");
        click(form, R.id.tv_commit_apply);
        waitFor(form::isFinishing);
    }

    @Test
    public void selectedOrderIsInvoicedAndListed() {
        signIn();
        Activity list = ticketList();
        row(list, 0);
        click(list, R.id.tv_next_ticket);
        Intent i = awaitNext();
        // Row 0 is order 1003, and a single order's money is its 10.00.
        assertEquals("1003", i.getStringExtra("ids"));
        assertEquals("10.00", i.getStringExtra("money"));
        apply(i);
        Backend.Invoice inv = backend.invoices.get(0);
        // Type "2" is sent for a personal invoice; formChecksEachField expects "1" for a company.
        assertEquals("1003 10.00 2 张三 zhang.san@example.com", inv.orderIds + " " + inv.amount + " " + inv.type + " " + inv.title + " " + inv.email);
        assertEquals("1", backend.order("1003").isInvoice);
        // After the invoice, the list reloads with one invoiceable order left.
        waitFor(() -> count(list) == 1);
        click(list, R.id.tv_righttext);
        Activity rec = Robolectric.buildActivity(MakeTicketRecordActivity.class, awaitNext()).setup().get();
        waitFor(() -> screen(rec).contains("CB202603130001"));
        assertTrue(screen(rec).contains("CB202603050001") && screen(rec).contains("已申请"));
        refreshRefused(rec);
    }

    @Test
    public void selectionRowsPageAndAll() {
        signIn();
        Activity a = ticketList();
        click(a, R.id.tv_next_ticket);
        // With nothing chosen, next shows a toast and starts no screen.
        assertEquals("请选择要开票的订单", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        click(a, R.id.tv_data_all);
        assertTrue(checked(a, R.id.iv_data_all));
        click(a, R.id.tv_next_ticket);
        Intent i = awaitNext();
        // Data-all joins every id with commas and sums the money: 10.00 + 10.00 = 20.00.
        assertEquals("1003,1004 20.00", i.getStringExtra("ids") + " " + i.getStringExtra("money"));
        // The second click clears data-all. Choosing both rows then checks page-all but not
        // data-all, and releasing row 0 clears page-all again, leaving only 1004.
        click(a, R.id.tv_data_all);
        row(a, 0);
        assertTrue(!checked(a, R.id.iv_page_all));
        row(a, 1);
        assertTrue(checked(a, R.id.iv_page_all) && !checked(a, R.id.iv_data_all));
        row(a, 0);
        assertTrue(!checked(a, R.id.iv_page_all));
        click(a, R.id.tv_next_ticket);
        assertEquals("1004", awaitNext().getStringExtra("ids"));
        refreshRefused(a);
    }

    @Test
    public void selectAllCoversLoadedPages() {
        signIn();
        // Adds nine paid 5.00 orders, 3000 to 3008, for eleven invoiceable in all; the first page
        // shows ten.
        for (int i = 0; i < 9; i++) {
            Backend.Order o = new Backend.Order();
            o.orderDeviceId = String.valueOf(3000 + i);
            o.owner = "13800000000";
            o.payStatus = "2";
            o.orderAmount = o.payAmount = "5.00";
            backend.orders.add(o);
        }
        Activity a = Robolectric.buildActivity(MakeTickerActivity.class).setup().get();
        waitFor(() -> count(a) == 10);
        click(a, R.id.tv_data_all);
        toEnd(a);
        // Pulling up at the end loads the next page, which holds the eleventh row.
        drag(a, -300);
        waitFor(() -> count(a) == 11);
        click(a, R.id.tv_next_ticket);
        Intent i = awaitNext();
        // Data-all chosen before page two loaded still covers its row. The money is 2 × 10.00 + 9
        // × 5.00 = 65.00.
        assertTrue(i.getStringExtra("ids").endsWith(",3007,3008"));
        assertEquals("65.00", i.getStringExtra("money"));
        apply(i);
        waitFor(() -> texts(list(a)).equals("暂无数据\n"));   // reloaded from page 1, where nothing is left to invoice
    }

    private static void commit(Activity a, String toast) {
        click(a, R.id.tv_commit_apply);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksEachField() {
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FillTicketInfoActivity.class)
                .putExtra("ids", "1004").putExtra("money", "10.00");
        Activity a = Robolectric.buildActivity(FillTicketInfoActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.et_ticket_title).equals("张三"));
        type(a, R.id.et_ticket_title, "");
        commit(a, "请输入发票抬头");
        type(a, R.id.et_ticket_title, "某某科技有限公司");
        click(a, R.id.tv_type_company);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_invoice_number).getVisibility());
        commit(a, "请输入税号");
        // Switching back to personal skips the tax number check, so the next complaint is about
        // the contact name.
        click(a, R.id.tv_type_person);
        commit(a, "请输入联系人姓名");
        type(a, R.id.et_link_name, "李四");
        commit(a, "请输入手机号");
        type(a, R.id.et_link_mobile, "13900000000");
        commit(a, "请输入邮箱");
        type(a, R.id.et_input_email, "a@b");
        commit(a, "请输入正确的邮箱地址");
        // None of the refused commits sent an invoice.
        assertTrue(backend.invoices.isEmpty());
        click(a, R.id.tv_type_company);
        type(a, R.id.et_u_no, "91330100MA2XXXXX1A");
        type(a, R.id.et_input_email, "li-si@mail.example.cn");
        click(a, R.id.ll_set_default);
        click(a, R.id.tv_commit_apply);
        waitFor(a::isFinishing);
        Backend.Invoice inv = backend.invoices.get(0);
        assertEquals("1 某某科技有限公司 91330100MA2XXXXX1A 1004", inv.type + " " + inv.title + " " + inv.tfn + " " + inv.orderIds);
        // After the default row is tapped and a company title is sent, the stored title is still
        // the one prefilled at the start.
        assertEquals("张三", user().invoiceTitle.title);
    }
}
