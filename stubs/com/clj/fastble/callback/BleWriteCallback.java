// Stand-in for FastBle's com.clj.fastble.callback.BleWriteCallback (FastBle 2.3.x), called on
// the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /**
     * After each 20-byte packet: current counts from 1 to total, justWrite is the packet just
     * written.
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
