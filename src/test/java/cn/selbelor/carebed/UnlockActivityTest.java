package cn.selbelor.carebed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.widget.TextView;

import cn.selbelor.carebed.activity.OrderDetailActivity;
import cn.selbelor.carebed.activity.UnlockActivity;
import cn.selbelor.carebed.utils.SpUtils;

import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks unlocking a bed lock from the unlock screen. It first tries Bluetooth LE through
 * Robolectric's Bluetooth shadows and, when that fails, falls back to polling the backend. Each
 * test opens an order detail screen so the order's lock data is stored, queues scan results and
 * starts the unlock screen. It then plays the lock's side: connect exposes the lock service,
 * lockSays feeds notifications and written reads back what the app wrote. The gatt and chr fields
 * tie lockSays and written to the connection bleUnlock set up, so bleUnlock must run first.
 */
public class UnlockActivityTest extends AppTestBase {

    /**
     * Service and characteristic UUIDs that connect gives the lock.
     */
    static final UUID SVC = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHR = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    /**
     * Every controller a test starts, kept so tearDown can destroy them and no screen outlives its
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic chr;

    @After
    public void tearDown() {
        // BleManager is a singleton, so a scan left running would carry into the next test.
        BleManager.getInstance().cancelScan();
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Idling runs the callbacks posted while the screens were torn down.
        shadowOf(getMainLooper()).idle();
    }

    static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on so the app finds Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** A lock advertising its 15-digit code at hex 14..29 of the scan record, queued for the next scan. */
    static BluetoothDevice advertise(String mac, String code) {
        ScanResult r = advert(mac, code);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(r);
        return r.getDevice();
    }

    static ScanResult advert(String mac, String code) {
        // Every two hex digits make one byte. The 14-digit prefix, the 15-digit code and the
        // trailing F give 30 digits, so 15 bytes. The F keeps the count even, since the code has
        // an odd length.
        String hex = "0201060BFF4C4B" + code + "F";
        byte[] rec = new byte[hex.length() / 2];
        for (int i = 0; i < rec.length; i++) rec[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new ScanResult(adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(rec), -50, 0);
    }

    /** Lets the last GATT of the device connect with the lock's service; returns the characteristic. */
    static BluetoothGattCharacteristic connect(BluetoothDevice dev) {
        // Only the newest GATT the app opened on this device is answered; with none open, the get
        // throws.
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        ShadowBluetoothGatt sg = shadowOf(gatts.get(gatts.size() - 1));
        BluetoothGattService svc = new BluetoothGattService(SVC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        svc.addCharacteristic(c);
        sg.addDiscoverableService(svc);
        // The characteristic is made writable and notifiable so that lockSays can deliver messages
        // and written can read commands back.
        sg.allowCharacteristicNotification(c);
        sg.notifyConnection(dev.getAddress());
        // Idling lets the app react to the connection before the test goes on.
        shadowOf(getMainLooper()).idle();
        return c;
    }

    private void lockSays(String msg) {
        // Calls the app's GATT callback directly with the message bytes, as if the lock had sent a
        // notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, msg.getBytes());
        shadowOf(getMainLooper()).idle();
    }

    private String written() {
        byte[] b = shadowOf(gatt).getLatestWrittenBytes();
        // null means the app has written nothing to the lock yet.
        return b == null ? null : new String(b);
    }

    /** The order detail screen stores the lock data of the order, as before paying. */
    private void openOrder(String id) {
        signIn();
        started.add(Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", id)).setup());
        // The saved orderId is the sign that the detail screen has stored the order before the
        // unlock screen reads it.
        waitFor(() -> id.equals(SpUtils.getString(RuntimeEnvironment.getApplication(), "orderId", "")));
    }

    private UnlockActivity unlock(boolean permitted) {
        // Permissions are granted before the screen starts, so its checks already see them.
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UnlockActivity.bluetoothPermissionList);
        ActivityController<UnlockActivity> c = Robolectric.buildActivity(UnlockActivity.class).setup();
        started.add(c);
        shadowOf(getMainLooper()).idle();
        return c.get();
    }

    /** Scans the lock of the order, connects and lets the lock report its slots. */
    private UnlockActivity bleUnlock(String order, String mac) {
        openOrder(order);
        // A lock with another code is queued first. connect(dev) only works if the app opened its
        // connection on the order's own lock.
        advertise("AA:00:00:00:00:09", "123456789012345");
        // Order 1001 uses the first backend device, and any other order uses the second.
        BluetoothDevice dev = advertise(mac, backend.devices.get(order.equals("1001") ? 0 : 1).lockCode);
        UnlockActivity a = unlock(true);
        chr = connect(dev);
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        // The GATT that connect answered is kept for lockSays and written.
        gatt = gatts.get(gatts.size() - 1);
        return a;
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_unlock_success)).getText().toString();
    }

    /** The screens the unlock opened (the order list first when asked), the detail of the order last. */
    private static void assertOpened(Activity a, String id, boolean list) {
        List<String> names = new ArrayList<>();
        Intent next, detail = null;
        // next yields the newest start first. Inserting each name at the front reverses that
        // order, and the first intent taken is the detail screen.
        while ((next = next()) != null) {
            names.add(0, next.getComponent().getShortClassName());
            if (detail == null) detail = next;
        }
        assertEquals(list ? "[.activity.OrderListActivity, .activity.OrderDetailActivity]"
                : "[.activity.OrderDetailActivity]", names.toString());
        assertEquals(id, detail.getStringExtra("id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void singleSlotLockUnlocksOverBluetooth() {
        UnlockActivity a = bleUnlock("1001", "AA:00:00:00:00:01");
        // The full screen text is the failure message, so a mismatch shows what was displayed.
        assertTrue(screen(a), screen(a).contains("设备号:P100001"));
        // Once the single-slot lock reports STA:1, the app answers with UL123456.
        lockSays("STA:1");
        assertEquals("UL123456", written());
        lockSays("Unlock OK");
        assertEquals("蓝牙开锁成功！", status(a));
        assertOpened(a, "1001", false);
    }

    @Test
    public void multiSlotLockUnlocksItsSlotAfterAllSlotsReported() {
        // The slot number is moved to 04 before the app reads the device, so the slot data it
        // loads carries the change.
        backend.devices.get(1).cardSlotNo = "04";     // the last slot: its own report is the last one
        UnlockActivity a = bleUnlock("1002", "AA:00:00:00:00:02");
        assertTrue(screen(a), screen(a).contains("槽号：04") && screen(a).contains("锁片号：LS0002"));
        // Three slot reports pass without any write, because the app waits for the report of its
        // own slot.
        lockSays("STA:101");
        lockSays("STA:102");
        lockSays("STA:103");
        assertNull(written());
        lockSays("STA:104");
        // The command the app writes ends with the slot number 04.
        assertEquals("UL65432104", written());
        lockSays("Unlock OK");
        assertOpened(a, "1002", false);
    }

    @Test
    public void emptySlotReplyShowsLockError() {
        UnlockActivity single = bleUnlock("1001", "AA:00:00:00:00:03");
        // STA:0 makes the app show the lock error, write nothing and open no screen.
        lockSays("STA:0");
        assertNull(written());
        assertEquals("锁打开异常", status(single));
        assertNull(next());

        UnlockActivity multi = bleUnlock("1002", "AA:00:00:00:00:04");
        lockSays("STA:101");
        lockSays("STA:002");
        // STA:002 after STA:101 shows the same error, and the screen stays open.
        assertEquals("锁打开异常", status(multi));
        assertFalse(multi.isFinishing());
    }

    @Test
    public void lostConnectionFallsBackToNetworkUntilUnlocked() {
        UnlockActivity a = bleUnlock("1001", "AA:00:00:00:00:05");
        // After the connection drops, the screen switches to the backend within 6 s of simulated
        // time.
        shadowOf(gatt).notifyDisconnection("AA:00:00:00:00:05");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("蓝牙开锁失败,转到NB开锁中...", status(a));
        // Marking the order unlocked on the backend lets a later poll succeed.
        backend.order("1001").unlockStatus = 1;
        waitFor(() -> {
            // Each check advances 3 s so the next poll can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            return a.isFinishing();
        });
        assertEquals("网络开锁成功！", status(a));
        // The network path opens the order list before the detail screen.
        assertOpened(a, "1001", true);
    }

    @Test
    public void bedFaultKeepsPollingUntilEightTriesThenAsks() {
        openOrder("1001");
        // Only the other lock is advertised, so the scan never finds the order's lock and no
        // Bluetooth unlock happens.
        advertise("AA:00:00:00:00:06", "123456789012345");
        // With the order's unlockStatus set to -1, every poll answers that the bed is under
        // maintenance.
        backend.order("1001").unlockStatus = -1;
        UnlockActivity a = unlock(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));   // the scan ends without the lock
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        TextView tv = a.findViewById(R.id.tv_unlock_success);
        // Seven polls are watched here. Each one shows the maintenance text, which the test clears
        // so that the next poll has to write it again.
        for (int i = 1; i < 8; i++) {
            waitFor(() -> tv.getText().toString().equals("床位维修中..."));
            tv.setText("");
            // The prompt to press the unlock button stays hidden while polling goes on.
            assertFalse(screen(a).contains("请点击开锁按钮开锁"));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Polling stops after the loop, and the prompt appears together with its dialog.
        waitFor(() -> screen(a).contains("请点击开锁按钮开锁"));
        // Confirming the dialog opens the order list and then the detail of the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertOpened(a, "1001", true);
    }
}
