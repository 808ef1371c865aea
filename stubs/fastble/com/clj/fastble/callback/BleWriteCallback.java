package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

// Stand-in for FastBle's write callback, written from the app's calls. Runs on the main thread;
// current/total count the packets of a split write.
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
