package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

// Stand-in for FastBle's scan callback, written from the app's calls. Runs on the main thread.
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
