package com.welnovik.heydo.bluetooth;

import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.tools.Logger;

/**
 * Gives every hook of BleAbstractHandler an empty body. A subclass overrides only the codes it
 * cares about, and all others are ignored.
 */
public class BleCallback extends BleAbstractHandler {

    private String tag = "BleHandler";
    private String deviceMac;

    /**
     * Both constructors use Handler's default constructor, which binds to the calling thread's
     * Looper and throws if that thread has none. Every hook then runs on that thread.
     */
    public BleCallback(){}

    /**
     * deviceMac is stored as given; a null is accepted and logged as the text null.
     */
    public BleCallback(String deviceMac){
        this.deviceMac = deviceMac;
        Logger.getInstance().info(tag + "----->" + deviceMac);
    }

    /**
     * Returns null when the object was built with the no-argument constructor.
     */
    public String getDeviceMac(){
        return deviceMac;
    }

    @Override
    protected void onCode23(int value) {
    }

    @Override
    protected void onCode22(boolean value) {
    }

    @Override
    protected void onCode21(boolean value) {
    }

    @Override
    protected void onCode19(boolean value) {
    }

    @Override
    protected void onCode18(boolean value) {
    }

    @Override
    protected void onCode15(BleProtocol.ValueMessage message) {
    }

    @Override
    protected void onCode16(int value) {
    }

    @Override
    protected void onCode14(int value) {
    }

    @Override
    protected void onCode17(boolean value) {
    }

    @Override
    protected void onCode10(BleProtocol.ScalarMessage message) {
    }

    @Override
    protected void onCode249(BleProtocol.ModeMessage modeMessage) {
    }

    @Override
    protected void onCode0(BleProtocol.StatusMessage message) {
    }

    @Override
    protected void onCode246(boolean bConnected) {
    }

    @Override
    protected void onCode245(boolean bDisconnected) {
    }

    @Override
    protected void onCode243(boolean bConnecting) {
    }

    @Override
    protected void onCode255() {
    }

    @Override
    protected void onCode144(String deviceMac) {
    }

    @Override
    protected void onCode137(String deviceMac) {
    }

    @Override
    protected void onCode136(String deviceMac) {
    }

    @Override
    protected void onCode24(BleMessage message) {
    }

    @Override
    protected void onCode42(BleMessage message) {
    }

    @Override
    protected void onCode34(BleMessage message) {
    }

    @Override
    protected void onCode61(BleMessage message) {
    }

    /**
     * No message code reaches this, so it runs only when called directly, on the caller's thread.
     */
    @Override
    protected void onNotifyMessage(BleMessage message) {
    }

    @Override
    protected void onCode39(BleMessage message) {
    }

    @Override
    protected void onCode48(BleMessage message) {
    }

    @Override
    protected void onCode49(BleMessage message) {
    }

    @Override
    protected void onCode41(BleProtocol.HardVersionMessage message) {
    }

    @Override
    protected void onCode5(BleProtocol.DrinkRecordMessage message) {
    }

    @Override
    protected void onCode11(BleProtocol.DrinkRecordListMessage message) {
    }

    @Override
    protected void onCode50(BleProtocol.SendFileAnswer message) {
    }

    @Override
    protected void onCode145(BleErrorPacket errorReport) {
    }

    @Override
    protected void onCode51(BleProtocol.DeviceMessage message) {
    }

    @Override
    protected void onCode53(BleProtocol.UpdateHeydoAnswer message) {
    }

    @Override
    protected void onCode54(BleProtocol.SoftVersionMessage message) {
    }

    @Override
    protected void onCode200() {
    }

    @Override
    protected void onCode201() {
    }

    @Override
    protected void onCode55(BleProtocol.ListMessage message) {
    }

    @Override
    protected void onCode56(BleProtocol.CountAnswer message) {
    }

    @Override
    protected void onCode57(BleProtocol.ErrorAnswer message) {
    }

    @Override
    protected void onCode77(BleMessage message) {
    }

    @Override
    protected void onCode65(BleMessage message) {
    }

    @Override
    protected void onCode12(BleMessage message) {
    }

    @Override
    protected void onCode13(BleMessage message) {
    }

    @Override
    protected void onCode76(BleMessage message) {
    }

    @Override
    protected void onCode26(BleMessage message) {
    }

    @Override
    protected void onCode28(BleMessage message) {
    }

    @Override
    protected void onCode202() {
    }

    @Override
    protected void onCode75(BleMessage message) {
    }

    @Override
    protected void onCode74(BleMessage message) {
    }

    @Override
    protected void onCode20(BleMessage message) {
    }

    @Override
    protected void onCode73(BleMessage message) {
    }

    @Override
    protected void onCode72(BleMessage message) {
    }

    @Override
    protected void onCode2(BleMessage message) {
    }

    @Override
    protected void onCode25(BleMessage message) {
    }

    @Override
    protected void onCode66(BleMessage message) {
    }

    @Override
    protected void onCode67(BleMessage message) {
    }

    @Override
    protected void onCode69(BleMessage message) {
    }

    @Override
    protected void onCode68(BleMessage message) {
    }

    @Override
    protected void onCode64(BleMessage message) {
    }

    @Override
    protected void onCode63(BleMessage message) {
    }

    @Override
    protected void onCode62(BleMessage message) {
    }

    @Override
    protected void onCode58(BleProtocol.Answer message) {
    }

    /**
     * Like onNotifyMessage, this is only ever invoked directly, never through handleMessage.
     */
    @Override
    protected void onWriteMessage(BleMessage message) {
    }

    @Override
    protected void onCode59(BleMessage message) {
    }
}
