// Stand-in for FastBle's com.clj.fastble.exception.OtherException (FastBle 2.3.x): the
// "other" error (Bluetooth off, device not connected, characteristic missing, no data).
package com.clj.fastble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(ERROR_CODE_OTHER, description);
    }
}
