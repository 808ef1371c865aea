/*
 * Runs the home screen against the seeded backend. home() signs in and waits for the hotline text
 * and the banner, and tests find dialogs by their text. Scans reach the screen in two ways:
 * through a real CaptureActivity2 handed a decoded QR result, or through scanned(), which delivers
 * the scanner's result intent straight to onActivityResult. Before scanning, tests change backend
 * state (order pay status, user auth status, the hospital's rent window) to reach each outcome.
 * window() builds rent windows relative to the current time.
 */
package cn.selbelor.carebed;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.carebed.activity.CaptureActivity2;
import cn.selbelor.carebed.activity.HelpDetailActivity;
import cn.selbelor.carebed.activity.MainActivity;
import cn.selbelor.carebed.activity.MessageListActivity;
import cn.selbelor.carebed.activity.MyInformationActivity;
import cn.selbelor.carebed.activity.OrderListActivity;
import cn.selbelor.carebed.activity.PayDirectActivity;
import cn.selbelor.carebed.activity.SyWebActivity2;
import cn.selbelor.carebed.activity.VerifyIdActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and scanning a bed. */
public class HomeScanTest extends AppTestBase {

    /**
     * Used both to grant the permission up front and as the permissions argument of the simulated
     * permission results.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void homeShowsNoticeBannerHotlineDialogsAndMenu() {
        // Setting the backend version to "2" is what brings up the update dialog in this test.
        backend.version.put("verNo", "2");
        MainActivity a = home();
        // The update and overdue-order dialogs come from separate requests and can appear in
        // either order, so the wait checks for both.
        waitFor(() -> dialog("发现新版本") != null && dialog("您有一笔超时订单待支付") != null);
        assertEquals(2, ((BGABanner) a.findViewById(R.id.sy_banner)).getItemCount());
        assertTrue(texts(a.findViewById(R.id.tv_texts)).contains(backend.notice));
        assertTrue(texts(dialog("发现新版本").getWindow().getDecorView()).contains("优化扫码租借流程"));
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, dialog("发现新版本").getWindow().getAttributes().height); // a card, not a page
        Dialog pay = dialog("您有一笔超时订单待支付");
        String payText = texts(pay.getWindow().getDecorView());
        // The dialog must quote the seeded overdue order's usage time and its amount.
        assertTrue(payText, payText.contains("您一共使用了13个小时30分钟") && payText.contains("12.50元"));
        // Confirming starts PayDirectActivity with the amount, order id 1007 and just_pay set to
        // 1.
        tap(pay, R.id.tv_sure);
        Intent i = next();
        assertEquals(PayDirectActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("12.50", i.getStringExtra("amount"));
        assertEquals("1007", i.getStringExtra("id"));
        assertEquals(1, i.getIntExtra("just_pay", 0));

        assertEquals("客服热线：400-800-1234", text(a, R.id.tv_phone));
        click(a, R.id.tv_phone);
        // The hotline asks for confirmation in a dialog. Only its confirm button starts an
        // ACTION_DIAL intent, with a tel: URI.
        tap(dialog("拨打：400-800-1234"), R.id.tv_sure);
        i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), i.getData());

        click(a, R.id.iv_rightimg);
        assertEquals(MessageListActivity.class.getName(), next().getComponent().getClassName());
        RecyclerView menu = a.findViewById(R.id.rl_main_menu);
        // Menu positions 0 to 3 open these screens, in this order.
        Class<?>[] opens = {MyInformationActivity.class, OrderListActivity.class, SyWebActivity2.class, HelpDetailActivity.class};
        for (int p = 0; p < 4; p++) {
            menu.findViewHolderForAdapterPosition(p).itemView.performClick();
            assertEquals(opens[p].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void scannedBedBecomesNewUnpaidOrder() {
        // With every order at pay status "2", no unfinished or overdue order notice blocks the
        // scan.
        for (Backend.Order o : backend.orders) o.payStatus = "2";
        // A window from one hour before now to one hour after puts the scan inside rent time.
        backend.hospitals.get(0).rentTime = window(-1, 1);
        // With the permission already granted, the tap skips the camera notice and starts the
        // scanner at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        MainActivity a = home();
        click(a, R.id.iv_scanner);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, scan.requestCode);
        CaptureActivity2 c = Robolectric.buildActivity(CaptureActivity2.class, scan.intent).setup().get();
        // The decoded code is a URL carrying deviceSn. The scanner finishes with result code 10,
        // and that result is handed back to the home screen below.
        c.barcodeResult(new BarcodeResult(new Result("http://127.0.0.1/bed?deviceSn=CB0002", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(c.isFinishing());
        assertEquals(10, shadowOf(c).getResultCode());
        shadowOf(a).receiveResult(scan.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The backend starts with seven orders, so a size of eight means the scan created exactly
        // one order.
        waitFor(() -> backend.orders.size() == 8);
        Backend.Order o = backend.orders.get(0);
        assertEquals("CB0002", o.deviceSn);
        assertEquals("0", o.payStatus);
        assertNull(dialog("提示"));
        assertNull(dialog("您有一笔超时订单待支付"));
    }

    @Test
    public void cameraPermissionNoticeComesBeforeTheScanner() {
        MainActivity a = home();
        click(a, R.id.iv_scanner);
        // Without the permission, the tap shows a notice dialog first and starts nothing.
        assertNull(next());
        tap(dialog("手机摄像头访问权限"), R.id.tv_sure);
        assertEquals(MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS, shadowOf(a).getLastRequestedPermission().requestCode);
        // Empties the queue of started intents, so the assertNull below checks only what the
        // denied result starts.
        next();
        a.onRequestPermissionsResult(MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限已被拒绝，请在应用中心手动开启权限", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // A granted result starts the scanner with request code 10, as the direct tap does in the
        // test above.
        a.onRequestPermissionsResult(MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity2.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(10, scan.requestCode);
    }

    @Test
    public void scanOutcomesLeadToTheirNotices() {
        MainActivity a = home();
        // The seeded data holds an unfinished order for this user. Scanning CB0001 therefore shows
        // that notice, whose button opens the order list.
        Dialog d = scanned(a, "CB0001", "您有未完成的订单");
        assertEquals("知道了", ((TextView) d.findViewById(R.id.tv_sure)).getText().toString());
        tap(d, R.id.tv_sure);
        assertEquals(OrderListActivity.class.getName(), next().getComponent().getClassName());

        // With authStatus "0", the same scan asks for identity verification, and its button opens
        // VerifyIdActivity.
        user().authStatus = "0";
        tap(scanned(a, "CB0001", "请先完成实名认证"), R.id.tv_sure);
        assertEquals(VerifyIdActivity.class.getName(), next().getComponent().getClassName());

        user().authStatus = "1";
        for (Backend.Order o : backend.orders) o.payStatus = "2";
        // With verification restored and every order paid, an unknown device id taken from a URL
        // code yields the missing-device notice. Its button starts nothing.
        tap(scanned(a, "https://127.0.0.1/scan?id=CB9999", "设备不存在"), R.id.tv_sure);
        assertNull(next());

        // A window one to two hours ahead puts now outside rent time, and the notice quotes the
        // window text.
        String window = window(1, 2);
        backend.hospitals.get(0).rentTime = window;
        d = scanned(a, "CB0001", "当前不在租借时间内");
        assertTrue(texts(d.getWindow().getDecorView()).contains("床位租借时间为：\n " + window));
        // None of the refused scans created an order; the seeded count of seven is unchanged.
        assertEquals(7, backend.orders.size());
    }

    /** A rent window from and to the given hours around now, so the test does not hang on the time of day. */
    private static String window(int from, int to) {
        // HH:mm is the 24-hour form the notice text is compared against.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm");
        LocalTime t = LocalTime.now();
        return t.plusHours(from).format(f) + "-" + t.plusHours(to).format(f);
    }

    /**
     * Signs in before building the screen, so its first requests carry the stored token.
     */
    private MainActivity home() {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_phone).length() > 0
                && ((BGABanner) a.findViewById(R.id.sy_banner)).getItemCount() > 0);
        return a;
    }

    /** Hands a decoded code to the home screen as the scanner returns it, and waits for the notice. */
    private static Dialog scanned(MainActivity a, String code, String notice) {
        // Request and result code 10 with the key_data extra are what CaptureActivity2 returns, as
        // scannedBedBecomesNewUnpaidOrder shows.
        shadowOf(a).callOnActivityResult(10, 10, new Intent().putExtra("key_data", code));
        waitFor(() -> dialog(notice) != null);
        return dialog(notice);
    }
}
