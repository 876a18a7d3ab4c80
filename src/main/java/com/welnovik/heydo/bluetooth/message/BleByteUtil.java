package com.welnovik.heydo.bluetooth.message;

import com.welnovik.heydo.bluetooth.BleUtil;

/**
 * Big-endian byte to int conversion for reply payloads.
 */
public final class BleByteUtil {

    /**
     * 1 to 4 bytes, big-endian; sign-extended when signed is true.
     */
    public static int bytesToInt(byte[] bytes, boolean signed) {
        return BleUtil.bytesToInt(bytes, signed);
    }

    public static int byteToInt(byte b, boolean signed) {
        return BleUtil.byteToInt(b, signed);
    }
}
