package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

// Stand-in for FastBle's BleDevice, written from the app's calls: a scanned BluetoothDevice and its scan record.
public class BleDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;

    /**
     * There is no RSSI or scan timestamp here, unlike FastBle's BleDevice.
     */
    public BleDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
