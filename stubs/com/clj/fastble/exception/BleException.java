// Stand-in for FastBle's error type (com.clj.fastble.exception.BleException, FastBle 2.3.x):
// an error code and a description, with the real library's code values.
package com.clj.fastble.exception;

import java.io.Serializable;

public abstract class BleException implements Serializable {

    private static final long serialVersionUID = 8004414918500865564L;

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
