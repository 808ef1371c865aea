/*
 * Tests two small payment screens and two dialogs. PayForWaitActivity forwards to payment during
 * setup. PaySuccessActivity returns to the main screen, closing the activities above it. The
 * dialogs are found by their title text through dialog(...), tapped through tap(...), and checked
 * for closing and for the callback values they report.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.selbelor.carebed.activity.AboutUsActivity;
import cn.selbelor.carebed.activity.MainActivity;
import cn.selbelor.carebed.activity.PayDirectActivity;
import cn.selbelor.carebed.activity.PayForWaitActivity;
import cn.selbelor.carebed.activity.PaySuccessActivity;
import cn.selbelor.carebed.activity.RegistProtocolActivity;
import cn.selbelor.carebed.dialog.SelectPayTypeDialog;
import cn.selbelor.carebed.dialog.UseHelperDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PayForWaitActivity, PaySuccessActivity, UseHelperDialog and SelectPayTypeDialog. */
public class PayScreensTest extends AppTestBase {

    @Test
    public void payForWaitForwardsToPayment() {
        Activity a = Robolectric.buildActivity(PayForWaitActivity.class).setup().get();
        // Forwarding happens during setup, so the payment intent is already started and this
        // screen is finishing.
        assertEquals(PayDirectActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void paySuccessGoesBackToMain() {
        signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Activity done = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        // Going back to main finishes every activity built after MainActivity, while MainActivity
        // stays.
        click(done, R.id.tv_back_2_main);
        assertTrue(other.isFinishing());
        assertTrue(done.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void dialogsCallBackAndClose() {
        Activity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        new UseHelperDialog(a).showDialog();
        Dialog help = dialog("使用帮助");
        tap(help, R.id.tv_commit);
        assertFalse(help.isShowing());

        List<Integer> picked = new ArrayList<>();
        // Each round shows a fresh dialog and taps one of these ids; the callback types collected
        // are expected as 1, 0, then -1 for close.
        for (int id : new int[]{R.id.tv_borrow_by_wx, R.id.tv_borrow_by_zfb, R.id.iv_close}) {
            new SelectPayTypeDialog(a, (type, args) -> picked.add(type)).showDialog();
            Dialog d = dialog("选择租借方式");
            // Only the first round checks the protocol link: it opens flag 4 and leaves the dialog
            // open.
            if (picked.isEmpty()) {
                tap(d, R.id.tv_borrow_protocol);
                Intent page = next();
                assertEquals(RegistProtocolActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(4, page.getIntExtra("flag", 0));
                assertTrue(d.isShowing());
            }
            tap(d, id);
            assertFalse(d.isShowing());
        }
        assertEquals(List.of(1, 0, -1), picked);
    }
}
