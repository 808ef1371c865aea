/*
 * Hosts the Bluetooth fragment in a plain FragmentActivity and feeds two BLE advertisements into
 * every scan callback the shadow scanner holds. It then checks that the list puts the target
 * device first with its advertisement bytes shown, and that taps on the target row first connect
 * and then alternate between two write commands. The advert and connect helpers come from
 * UnlockActivityTest. tearDown cancels the scan and destroys the host, so each test must assign
 * host before anything in it can fail.
 */
package cn.selbelor.carebed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.adapter.BtDeviceAdapter;
import cn.selbelor.carebed.fragment.BluetoothGattFragment;

import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothGattFragmentTest extends AppTestBase {

    /**
     * Set inside the test so tearDown can pause, stop and destroy the same activity afterwards.
     */
    private ActivityController<FragmentActivity> host;

    @After
    public void tearDown() {
        // The scan belongs to the BleManager singleton, not to the activity, so it is cancelled
        // here; otherwise the next test could start with a scan still running.
        BleManager.getInstance().cancelScan();
        host.pause().stop().destroy();
        // Runs the work that destroying the host posted to the main looper before the next test
        // begins.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsTargetFirstThenConnectsAndWritesByTaps() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        BluetoothGattFragment fragment = new BluetoothGattFragment();
        // commitNow attaches the fragment at once, so its list exists and its scan is registered
        // before the adverts are delivered below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Only the second advert carries the value the fragment looks for, as the row order and
        // the tap checks further down show.
        ScanResult other = UnlockActivityTest.advert("BB:00:00:00:00:01", "123456789012345");
        ScanResult found = UnlockActivityTest.advert("BB:00:00:00:00:02", "861428040283633");
        // Each callback gets the other device first. A target row at position 0 therefore shows
        // that the fragment reorders results rather than keeping their arrival order.
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, other);
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        }
        // Lets results posted to the main thread reach the adapter before the list is read.
        shadowOf(getMainLooper()).idle();
        BluetoothDevice target = found.getDevice();

        RecyclerView list = host.get().findViewById(R.id.rl_list);
        assertEquals(2, list.getAdapter().getItemCount());
        String first = texts(list.getChildAt(0));
        // The first row must show the target's address and its raw advertisement data as one hex
        // string.
        assertTrue(first, first.contains("BB:00:00:00:00:02") && first.contains("0x0201060BFF4C4B861428040283633F"));
        assertTrue(texts(list.getChildAt(1)).contains("BB:00:00:00:00:01"));

        list.getChildAt(1).performClick();          // only the target row answers taps
        // A tap on the other row must open no GATT connection on that device.
        assertTrue(shadowOf(other.getDevice()).getBluetoothGatts().isEmpty());
        list.getChildAt(0).performClick();
        UnlockActivityTest.connect(target);
        List<BluetoothGatt> gatts = shadowOf(target).getBluetoothGatts();
        // The device may hold several GATT objects from earlier attempts; the newest one is the
        // object the fragment writes to.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);

        // Once the device is connected, taps write commands that alternate: the first writes
        // UL123456 and the second writes LO123456.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("UL123456", new String(shadowOf(gatt).getLatestWrittenBytes()));
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("LO123456", new String(shadowOf(gatt).getLatestWrittenBytes()));

        // Recording the count lets the tap after the close be shown to open exactly one new
        // connection.
        int connections = gatts.size();
        ((BtDeviceAdapter) list.getAdapter()).callback.onCallBack(-1, true);     // the fragment's close
        shadowOf(getMainLooper()).idle();
        list.getChildAt(0).performClick();          // closed: a tap connects anew instead of writing
        assertEquals(connections + 1, shadowOf(target).getBluetoothGatts().size());

        // While the fragment is attached, exactly one receiver listens for adapter connection
        // state changes. Removing the fragment must unregister it.
        Intent state = new Intent("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(state).size());
        host.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(state).isEmpty());
    }
}
