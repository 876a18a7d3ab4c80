// Stand-in for FastBle's scan rule (com.clj.fastble.scan.BleScanRuleConfig, Jasonchenlijian/FastBle
// 2.3.x), written from this project's callers. Only the scan time-out is kept; the real rule's
// service/name/MAC filters are not used by the app.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    /** FastBle's default scan time: 10 s. */
    public static final long DEFAULT_SCAN_TIME = 10000;

    private long mScanTimeOut = DEFAULT_SCAN_TIME;

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        private long mTimeOut = DEFAULT_SCAN_TIME;

        public Builder setScanTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mScanTimeOut = mTimeOut;
            return config;
        }
    }
}
