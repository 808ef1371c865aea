package com.clj.fastble.scan;

// Stand-in for FastBle's scan rule, written from the app's calls: only the scan timeout.
public class BleScanRuleConfig {
    /**
     * Left unset, this is 0 here; FastBle's default scan timeout is 10 seconds.
     */
    private long scanTimeOut;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
