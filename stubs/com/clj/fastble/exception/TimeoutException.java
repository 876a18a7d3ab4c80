// Stand-in for FastBle's com.clj.fastble.exception.TimeoutException (FastBle 2.3.x): a connect
// attempt that got no answer before the connect time-out.
package com.clj.fastble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
    }
}
