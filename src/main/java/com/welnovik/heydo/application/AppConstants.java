package com.welnovik.heydo.application;

/**
 * Packet sizes of a file sent to the cup over BLE; BleHelper.sendFile splits with these, so
 * callers count packets with the same ones: type 0 (S1) bufferLarge, type 1 (C1) bufferSmall,
 * type 2 (S1-S) bufferMedium.
 */
public class AppConstants {

    public static int bufferLarge = 1024;
    public static int bufferMedium = 512;
    public static int bufferSmall = 192;
}
