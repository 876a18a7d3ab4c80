// Stand-in for FastBle's com.clj.fastble.callback.BleScanCallback (FastBle 2.3.x). The real
// class takes onScanStarted/onScanning from its BleScanPresenterImp interface; here they are
// declared directly. All three are called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /** success is false when Bluetooth is off or a scan is already running. */
    public abstract void onScanStarted(boolean success);

    /** Once per device seen during this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** At the scan time-out, or at cancelScan(), with every device seen. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
