/*
 * Wraps Bluetooth profile connect, disconnect and priority calls that are reached by reflection on
 * BluetoothA2dp and BluetoothHeadset, plus a direct GATT disconnect and close. The connect and
 * disconnect helpers first set the device's profile priority and then invoke the profile method,
 * returning its boolean result. Reflective failures are caught and printed, and the helper then
 * returns false, or simply returns in the case of the priority setters.
 */
package cn.selbelor.carebed.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothHeadset;

import java.lang.reflect.Method;

public class BluetoothUtils {

    public static boolean connectA2dp(BluetoothDevice remoteDevice, BluetoothA2dp mA2dpService) {

        // A null service returns false before any priority change.
        if (mA2dpService == null) return false;

        // Priority is set before connecting, and a failure here is swallowed inside setPriority,
        // so the connect attempt still runs.
        setPriority(remoteDevice, 100, mA2dpService);

        boolean returnValue = false;
        try {
            Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            // A missing method, denied access or a null result ends in the catch and leaves false.
            returnValue = (Boolean) connect.invoke(mA2dpService, remoteDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public static boolean disConnectA2dp(BluetoothDevice remoteDevice, BluetoothA2dp mA2dpService) {

        if (mA2dpService == null) return false;

        setPriority(remoteDevice, 0, mA2dpService);

        boolean returnValue = false;

        try {
            Method disconnect = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            disconnect.setAccessible(true);
            returnValue = (Boolean) disconnect.invoke(mA2dpService, remoteDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns what the reflective disconnect returns, or false if the service is null or the call
     * throws.
     */
    public static boolean disConnectHeadset(BluetoothDevice remoteDevice, BluetoothHeadset mHeadsetService) {

        if (mHeadsetService == null) return false;

        // The priority change comes first, so it is attempted even when the disconnect later
        // fails.
        setHeadsetPriority(remoteDevice, 0, mHeadsetService);

        Boolean returnValue = false;
        try {
            Method disconnect = BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice.class);
            disconnect.setAccessible(true);
            returnValue = (Boolean) disconnect.invoke(mHeadsetService, remoteDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return returnValue;
    }

    public static boolean disConnectGATT(BluetoothDevice remoteDevice, BluetoothGatt mBluetoothGatt) {

        if (mBluetoothGatt == null) return false;

        Boolean returnValue = false;

        try {
            // close follows disconnect, so the BluetoothGatt object is released; true means both
            // calls returned without throwing.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            returnValue = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static void setHeadsetPriority(BluetoothDevice remoteDevice, int priority, BluetoothHeadset mHeadsetService) {
        try {
            // getMethod finds only public methods, and a missing one throws NoSuchMethodException,
            // which is printed.
            Method setPriority = BluetoothHeadset.class.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriority.setAccessible(true);
            setPriority.invoke(mHeadsetService, remoteDevice, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPriority(BluetoothDevice remoteDevice, int priority, BluetoothA2dp mA2dpService) {
        try {
            Method setPriority = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriority.setAccessible(true);
            setPriority.invoke(mA2dpService, remoteDevice, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
