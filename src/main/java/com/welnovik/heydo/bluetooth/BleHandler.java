/*
 * Receives BleHelper's dispatched messages on the looper of the thread that built it and turns
 * each message code into one hook call. The payload in msg.obj is cast to the type that hook
 * takes, so a payload of another type throws ClassCastException inside handleMessage. Paired codes
 * such as MSG_READY and MSG_NOT_READY, or MSG_LINK_UP and MSG_LINK_DOWN, fold into one hook with a
 * boolean.
 */
package com.welnovik.heydo.bluetooth;

import android.os.Handler;
import android.os.Message;

/**
 * The old form of BleCallback: the same messages from BleHelper, handed to the hooks the old
 * screens use, with BleUtil's reply types. Every hook is empty; a subclass overrides what it needs.
 */
public class BleHandler extends Handler {

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one, such as the main thread; otherwise it throws.
     */
    public BleHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies arrive under the CMD_ row constants and other events under MSG_ codes; each case
        // calls exactly one hook and breaks.
        switch (msg.what) {
            case BleConstant.MSG_LATEST_TOUCH_RECORD:
                answerGetLatestTouchRecord((BleUtil.TouchRecord) msg.obj);
                break;
            case BleConstant.CMD_RESTART_CUP:
                answerReset((BleUtil.BleMessage) msg.obj);
                break;
            case BleConstant.MSG_NO_DISTURBING:
                answerSetNoDisturbing((BleUtil.BleMessage) msg.obj);
                break;
            case BleConstant.CMD_HARD_VERSION:
                // Only this case builds its argument: the BleMessage payload is wrapped in a
                // HardwareVersion before the hook sees it.
                answerHardVersion(new BleUtil.HardwareVersion((BleUtil.BleMessage) msg.obj));
                break;
            case BleConstant.CMD_LATEST_LID_STATE:
                answerGetLatestLidState((BleUtil.LidState) msg.obj);
                break;
            case BleConstant.CMD_LID_STATES:
                answerGetLidsState((BleUtil.LidsState) msg.obj);
                break;
            case BleConstant.CMD_TOUCH_RECORDS:
                answerGetTouchsRecord((BleUtil.TouchsRecord) msg.obj);
                break;
            case BleConstant.CMD_SET_ALARM:
                answerSetAlarm((BleUtil.BleMessage) msg.obj);
                break;
            case BleConstant.CMD_SCREEN_LIGHT:
                answerLightScreen((BleUtil.BleMessage) msg.obj);
                break;
            case BleConstant.CMD_SET_DRINK_GOAL:
                answerDayDrinkGoal((BleUtil.BleMessage) msg.obj);
                break;
            case BleConstant.CMD_ADJUST_WEIGHT:
                answerAdjustWeight((BleUtil.BleMessage) msg.obj);
                break;
            case BleConstant.MSG_DEBUG_COMMAND:
                answerCommandForDebug((String) msg.obj);
                break;
            case BleConstant.MSG_DEBUG_MESSAGE:
                answerMessageForDebug((String) msg.obj);
                break;
            // Readiness and link state carry no payload; the message code alone decides the
            // boolean passed on.
            case BleConstant.MSG_READY:
                answerReady(true);
                break;
            case BleConstant.MSG_NOT_READY:
                answerReady(false);
                break;
            case BleConstant.MSG_LINK_UP:
                answerConnectionState(true);
                break;
            case BleConstant.MSG_LINK_DOWN:
                answerConnectionState(false);
                break;
            // Any code without a case is ignored.
            default:
                break;
        }
    }

    /** 连接状态 */
    protected void answerConnectionState(boolean isLink) {
    }

    /** 可以收发命令 */
    protected void answerReady(boolean isReady) {
    }

    /** 发出的命令（十六进制） */
    protected void answerCommandForDebug(String command) {
    }

    /** 收到的每一帧（十六进制） */
    protected void answerMessageForDebug(String message) {
    }

    protected void answerHardVersion(BleUtil.HardwareVersion version) {
    }

    protected void answerGetLatestLidState(BleUtil.LidState state) {
    }

    protected void answerGetLidsState(BleUtil.LidsState states) {
    }

    protected void answerGetLatestTouchRecord(BleUtil.TouchRecord record) {
    }

    protected void answerGetTouchsRecord(BleUtil.TouchsRecord records) {
    }

    protected void answerSetAlarm(BleUtil.BleMessage message) {
    }

    protected void answerSetNoDisturbing(BleUtil.BleMessage message) {
    }

    protected void answerLightScreen(BleUtil.BleMessage message) {
    }

    /** No reply reaches this one: light on and off share row 64, which answerLightScreen takes. */
    protected void answerExitinguishScreen(BleUtil.BleMessage message) {
    }

    protected void answerReset(BleUtil.BleMessage message) {
    }

    protected void answerAdjustWeight(BleUtil.BleMessage message) {
    }

    /** No command of BleHelper asks for the serial number, so nothing reaches this one. */
    protected void answerSeriousNum(BleUtil.BleMessage message) {
    }

    protected void answerDayDrinkGoal(BleUtil.BleMessage message) {
    }
}
