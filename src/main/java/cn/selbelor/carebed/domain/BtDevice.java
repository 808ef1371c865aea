/*
 * Bluetooth device entry holding its name, address and record, the platform device and the FastBle
 * device handles, and an isTarget flag.
 */
package cn.selbelor.carebed.domain;

import android.bluetooth.BluetoothDevice;

import com.clj.fastble.data.BleDevice;

public class BtDevice {
    public String name;
    public String address;
    public String record;
    public BluetoothDevice bluetoothDevice;
    public BleDevice bleDevice;
    public boolean isTarget;
}
