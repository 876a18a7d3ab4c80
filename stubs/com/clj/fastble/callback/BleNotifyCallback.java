// Stand-in for FastBle's com.clj.fastble.callback.BleNotifyCallback (FastBle 2.3.x), called on
// the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** One notification (at most 20 bytes) from the notify characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
