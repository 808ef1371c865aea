package com.clj.fastble.data;

// Stand-in for FastBle's scan state, written from the app's calls: idle or scanning.
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
