/*
 * Declares one public run method that takes no arguments and returns nothing.
 */
package com.welnovik.heydo.bluetooth;

public class BleTask {

    public void run(){
    }
}
