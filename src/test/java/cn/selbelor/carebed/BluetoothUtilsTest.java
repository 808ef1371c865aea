/*
 * Checks that the Bluetooth connect and disconnect helpers return false when handed a null profile
 * or GATT, and otherwise report whether they acted. A GATT handed over is closed and a connected
 * headset device ends disconnected. Both A2DP calls return false and leave the device connected.
 */
package cn.selbelor.carebed;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import cn.selbelor.carebed.utils.BluetoothUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothUtilsTest extends AppTestBase {

    @Test
    public void disconnectHelpersReportWhatTheyDid() {
        // A device that is only looked up on the adapter is enough for the null cases, since no
        // connection exists.
        BluetoothDevice dev = UnlockActivityTest.adapter().getRemoteDevice("CC:00:00:00:00:01");
        assertFalse(BluetoothUtils.connectA2dp(dev, null));
        assertFalse(BluetoothUtils.disConnectA2dp(dev, null));
        assertFalse(BluetoothUtils.disConnectHeadset(dev, null));
        assertFalse(BluetoothUtils.disConnectGATT(dev, null));

        // An empty callback is enough because only the close is checked.
        BluetoothGatt gatt = dev.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
        });
        assertTrue(BluetoothUtils.disConnectGATT(dev, gatt));
        assertTrue(shadowOf(gatt).isClosed());

        // Shadow.newInstanceOf builds the profile proxy directly, without binding any profile
        // service.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(dev);
        assertTrue(BluetoothUtils.disConnectHeadset(dev, headset));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headset.getConnectionState(dev));

        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(dev, BluetoothProfile.STATE_CONNECTED);
        assertFalse(BluetoothUtils.disConnectA2dp(dev, a2dp));     // no A2DP service bound: false, nothing thrown
        assertFalse(BluetoothUtils.connectA2dp(dev, a2dp));
        // Confirms that both false results left the A2DP state unchanged.
        assertEquals(BluetoothProfile.STATE_CONNECTED, a2dp.getConnectionState(dev));
    }
}
