package com.welnovik.heydo.bluetooth.message;

import com.welnovik.heydo.bluetooth.BleUtil;

/**
 * A command frame the cup did not take: the write failed or no reply came in time. index is the
 * row of the command table and getBytes() the frame as it was written, so bytes 9 and 10 hold
 * the command code.
 */
public class BleErrorPacket extends BleUtil.BleCommand {

    public BleErrorPacket(byte[] command) {
        super(command);
    }
}
