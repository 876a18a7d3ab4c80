package com.welnovik.heydo.bluetooth.message;

import com.welnovik.heydo.bluetooth.BleUtil;

/**
 * A reply frame from the cup, as BleParseMsgThread hands it to the handlers. The frame is parsed
 * by BleUtil.BleMessage: data is the payload, isRight says the CRC, the command row and the length
 * checked out, and isSuccess says the status byte was 0.
 */
public class BleMessage extends BleUtil.BleMessage {

    public BleMessage(byte[] message) {
        super(message);
    }

    public BleMessage(BleUtil.BleMessage message) {
        super(message);
    }
}
