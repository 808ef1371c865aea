package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

// Stand-in for FastBle's notify callback, written from the app's calls. Runs on the main thread.
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
