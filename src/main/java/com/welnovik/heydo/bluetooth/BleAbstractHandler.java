/*
 * Turns Android Message objects into calls on typed abstract hooks. handleMessage switches on
 * msg.what and calls at most one hook. The hook's payload comes from msg.obj cast to a fixed type,
 * from msg.arg1 as an int or a boolean, or there is none. Many case labels reuse BleConstant's
 * CMD_ command-table indices as message codes, while codes 136 to 255 carry debug text, send
 * failures and connection state. A concrete subclass such as BleCallback must implement every
 * hook, and each hook runs on the thread of the Looper this handler is bound to.
 */
package com.welnovik.heydo.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.bluetooth.message.BleMessage;

/**
 * Has no constructor of its own, so subclasses go through Handler's no-argument constructor, which
 * binds to the Looper of the creating thread; creating an instance on a thread without a Looper
 * throws a RuntimeException.
 */
public abstract class BleAbstractHandler extends Handler {

    /**
     * Package-private log tag used for the one debug line written per message in handleMessage.
     */
    static final String TAG = "BleHandlerAbstruct";

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Logs before the switch, so codes that fall through to default still show up here, and
        // this line is the only trace a dropped message leaves.
        Log.d(TAG, "handleMessage---msg.what=" + msg.what);

        // Case labels must be distinct compile-time constants, and several BleConstant names share
        // a value (CMD_NO_DISTURBING and MSG_NO_DISTURBING are both 24, CMD_10 and MSG_10 both
        // 10), so only one label per number can appear here; a second case for the same number
        // fails to compile.
        switch (msg.what) {
            // Each obj case expects the sender to have stored exactly the type cast to; any other
            // type throws ClassCastException here on the handler thread, while a null obj passes
            // the cast and reaches the hook as null.
            case BleConstant.CMD_STATUS:
                onStatusReply((BleProtocol.StatusMessage) msg.obj);
                break;

            case BleConstant.CMD_VOICE_MODE:
                onVoiceModeReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_LATEST_RECORD:
                onDrinkRecordReply((BleProtocol.DrinkRecordMessage) msg.obj);
                break;

            // Literal 10 is the same number as BleConstant.CMD_10 and MSG_10; literal labels like
            // this one do not follow those constants if their values are changed.
            case 10:
                onCode10((BleProtocol.ScalarMessage) msg.obj);
                break;

            case BleConstant.CMD_DRINK_RECORDS:
                onDrinkRecordsReply((BleProtocol.DrinkRecordListMessage) msg.obj);
                break;

            case BleConstant.CMD_SHOW_JPG_HEAD:
                onShowJpgHeadReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_VOLUME:
                onVolumeReply((BleMessage) msg.obj);
                break;

            // Codes 14, 16 and 23 hand msg.arg1 over as a raw int and never read msg.obj.
            case 14:
                onCode14(msg.arg1);
                break;

            case 15:
                onCode15((BleProtocol.ValueMessage) msg.obj);
                break;

            case 16:
                onCode16(msg.arg1);
                break;

            case 17:
                // Any nonzero arg1 becomes true: arg1 of 1, 2 or -1 gives true, and only 0 gives
                // false; codes 18, 19, 21 and 22 convert the same way.
                onCode17(msg.arg1 == 0 ? false : true);
                break;

            case 18:
                onCode18(msg.arg1 == 0 ? false : true);
                break;

            case 19:
                onCode19(msg.arg1 == 0 ? false : true);
                break;

            case 20:
                onCode20((BleMessage) msg.obj);
                break;

            case 21:
                onCode21(msg.arg1 == 0 ? false : true);
                break;

            case 22:
                onCode22(msg.arg1 == 0 ? false : true);
                break;

            case 23:
                onCode23(msg.arg1);
                break;

            // MSG_NO_DISTURBING (24) and MSG_LIGHT_COLOR (25) hold the same values as
            // CMD_NO_DISTURBING and CMD_LIGHT_COLOR, so whichever name a sender uses, 24 and 25
            // land in these two cases.
            case BleConstant.MSG_NO_DISTURBING:
                onNoDisturbingReply((BleMessage) msg.obj);
                break;

            case BleConstant.MSG_LIGHT_COLOR:
                onLightReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_CUSTOM_NO_DISTURB:
                onCustomNoDisturbReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_WATER_TEMP_LOW:
                onWaterTempLowReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_CUSTOM_UI:
                onCustomUiReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_REMIND_TEMP:
                onRemindTempReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_HARD_VERSION:
                onHardVersionReply((BleProtocol.HardVersionMessage) msg.obj);
                break;

            // Literal 42 equals BleConstant.CMD_42; the payload is cast to the generic BleMessage.
            case 42:
                onCode42((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_PREPARE_FILE_TRANSFER:
                onPrepareFileTransferReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_SET_DIAL:
                onDialReply((BleMessage) msg.obj);
                break;

            // This reply is cast to SendFileAnswer rather than BleMessage, just as codes 53 and 54
            // below are cast to their own answer types.
            case BleConstant.CMD_SEND_FILE:
                onSendFileReply((BleProtocol.SendFileAnswer) msg.obj);
                break;

            case 51:
                onCode51((BleProtocol.DeviceMessage) msg.obj);
                break;

            case BleConstant.CMD_UPDATE_HEYDO:
                onUpdateHeydoReply((BleProtocol.UpdateHeydoAnswer) msg.obj);
                break;

            case BleConstant.CMD_SOFT_VERSION:
                onSoftVersionReply((BleProtocol.SoftVersionMessage) msg.obj);
                break;

            case 55:
                onCode55((BleProtocol.ListMessage) msg.obj);
                break;

            case 56:
                onCode56((BleProtocol.CountAnswer) msg.obj);
                break;

            case 57:
                onCode57((BleProtocol.ErrorAnswer) msg.obj);
                break;

            case BleConstant.CMD_TIMER:
                onTimerReply((BleProtocol.Answer) msg.obj);
                break;

            case BleConstant.CMD_ADJUST_GRADIENT:
                onAdjustGradientReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_TEMPERATURE_STYLE:
                onTemperatureStyleReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_WEIGHT_STYLE:
                onWeightStyleReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_UNIT_SETTINGS:
                onUnitReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_SCREEN_LIGHT:
                onScreenLightReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_HIGH_TEMPERATURE:
                onHighTemperatureReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_SET_DRINK_GOAL:
                onSetDrinkGoalReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_DRINK_GOAL:
                onDrinkGoalReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_DEVICE_NAME:
                onRenameReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_ADJUST_WEIGHT:
                onAdjustWeightReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_DISPLAY_MODE:
                onDisplayModeReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_BUZZER_SOUND:
                onBuzzerSoundReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_DELETE_RECORDS:
                onDeleteRecordsReply((BleMessage) msg.obj);
                break;

            case BleConstant.CMD_STOP_WORK:
                onStopWorkReply((BleMessage) msg.obj);
                break;

            case 76:
                onCode76((BleMessage) msg.obj);
                break;

            case 77:
                onCode77((BleMessage) msg.obj);
                break;

            // Codes 136, 137 and 144 cast obj to String; the matching hooks name that parameter
            // deviceMac.
            case BleConstant.MSG_DEBUG_COMMAND:
                onDebugCommand((String) msg.obj);
                break;

            case 137:
                onCode137((String) msg.obj);
                break;

            case BleConstant.MSG_DEBUG_MESSAGE:
                onDebugMessage((String) msg.obj);
                break;

            // A send failure carries a BleErrorPacket in obj.
            case BleConstant.MSG_SEND_FAILED:
                onSendFailed((BleErrorPacket) msg.obj);
                break;

            // Codes 200, 201 and 202 carry no payload; neither obj nor the args are read.
            case BleConstant.MSG_NO_DEVICE_ADDRESS:
                onNoDeviceAddress();
                break;

            case BleConstant.MSG_CONNECT_TIMEOUT:
                onConnectTimedOut();
                break;

            case BleConstant.MSG_CONNECT_FAILED:
                onConnectFailed();
                break;

            // There are no hooks named onCode244, onCode253 or onCode254. Those codes arrive as
            // the false case of onReady, onLinkState and onDeviceDisconnected.
            case BleConstant.MSG_READY:
                onReady(true);
                break;

            case BleConstant.MSG_NOT_READY:
                onReady(false);
                break;

            // 245 and 254 both reach onDeviceDisconnected and differ only in the flag: true here,
            // false for 254 further down.
            case BleConstant.MSG_DEVICE_DISCONNECTED:
                onDeviceDisconnected(true);
                break;

            case BleConstant.MSG_LINK_UP:
                onLinkState(true);
                break;

            // Putting 249 between 246 and 253 has no effect on matching, since a switch picks its
            // case by value, not by position.
            case 249:
                onCode249((BleProtocol.ModeMessage) msg.obj);
                break;

            case BleConstant.MSG_LINK_DOWN:
                onLinkState(false);
                break;

            // Matched by the literal 254, the value also held by BleConstant.MSG_254.
            case 254:
                onDeviceDisconnected(false);
                break;

            case BleConstant.MSG_BLE_NOT_ENABLED:
                onBleNotEnabled();
                break;

            // Codes without a case, such as 1, 3, 242 or 247, end here and no hook runs.
            default:
                break;
        }
    }

    /*
     * 以下两个方法不经 handleMessage 分发
     */
    protected abstract void onNotifyMessage(BleMessage message);

    protected abstract void onWriteMessage(BleMessage message);

    /**
     * Each hook's parameter type must match the cast applied to msg.obj in handleMessage, so
     * changing one means changing its case as well.
     */
    protected abstract void onStatusReply(BleProtocol.StatusMessage message);

    protected abstract void onVoiceModeReply(BleMessage message);

    /**
     * Called for code 5 with the DrinkRecordMessage from obj.
     */
    protected abstract void onDrinkRecordReply(BleProtocol.DrinkRecordMessage message);

    protected abstract void onCode10(BleProtocol.ScalarMessage message);

    protected abstract void onDrinkRecordsReply(BleProtocol.DrinkRecordListMessage message);

    protected abstract void onShowJpgHeadReply(BleMessage message);

    protected abstract void onVolumeReply(BleMessage message);

    /**
     * Receives msg.arg1 unchanged for code 14.
     */
    protected abstract void onCode14(int value);

    protected abstract void onCode15(BleProtocol.ValueMessage message);

    protected abstract void onCode16(int value);

    /**
     * @param value msg.arg1 != 0
     */
    protected abstract void onCode17(boolean value);

    /**
     * @param value msg.arg1 != 0
     */
    protected abstract void onCode18(boolean value);

    /**
     * @param value msg.arg1 != 0
     */
    protected abstract void onCode19(boolean value);

    protected abstract void onCode20(BleMessage message);

    /**
     * @param value msg.arg1 != 0
     */
    protected abstract void onCode21(boolean value);

    /**
     * @param value msg.arg1 != 0
     */
    protected abstract void onCode22(boolean value);

    /**
     * @param value msg.arg1
     */
    protected abstract void onCode23(int value);

    protected abstract void onNoDisturbingReply(BleMessage message);

    protected abstract void onLightReply(BleMessage message);

    protected abstract void onCustomNoDisturbReply(BleMessage message);

    protected abstract void onWaterTempLowReply(BleMessage message);

    protected abstract void onCustomUiReply(BleMessage message);

    protected abstract void onRemindTempReply(BleMessage message);

    protected abstract void onHardVersionReply(BleProtocol.HardVersionMessage message);

    protected abstract void onCode42(BleMessage message);

    protected abstract void onPrepareFileTransferReply(BleMessage message);

    protected abstract void onDialReply(BleMessage message);

    protected abstract void onSendFileReply(BleProtocol.SendFileAnswer message);

    protected abstract void onCode51(BleProtocol.DeviceMessage message);

    protected abstract void onUpdateHeydoReply(BleProtocol.UpdateHeydoAnswer message);

    protected abstract void onSoftVersionReply(BleProtocol.SoftVersionMessage message);

    protected abstract void onCode55(BleProtocol.ListMessage message);

    protected abstract void onCode56(BleProtocol.CountAnswer message);

    protected abstract void onCode57(BleProtocol.ErrorAnswer message);

    /**
     * Called for code 58 with the BleProtocol.Answer from obj.
     */
    protected abstract void onTimerReply(BleProtocol.Answer message);

    protected abstract void onAdjustGradientReply(BleMessage message);

    protected abstract void onTemperatureStyleReply(BleMessage message);

    protected abstract void onWeightStyleReply(BleMessage message);

    protected abstract void onUnitReply(BleMessage message);

    protected abstract void onScreenLightReply(BleMessage message);

    protected abstract void onHighTemperatureReply(BleMessage message);

    protected abstract void onSetDrinkGoalReply(BleMessage message);

    protected abstract void onDrinkGoalReply(BleMessage message);

    protected abstract void onRenameReply(BleMessage message);

    protected abstract void onAdjustWeightReply(BleMessage message);

    protected abstract void onDisplayModeReply(BleMessage message);

    protected abstract void onBuzzerSoundReply(BleMessage message);

    protected abstract void onDeleteRecordsReply(BleMessage message);

    protected abstract void onStopWorkReply(BleMessage message);

    protected abstract void onCode76(BleMessage message);

    protected abstract void onCode77(BleMessage message);

    /**
     * Receives whatever String the sender placed in obj for code 136.
     */
    protected abstract void onDebugCommand(String deviceMac);

    protected abstract void onCode137(String deviceMac);

    protected abstract void onDebugMessage(String deviceMac);

    /**
     * Called for code 145 with the BleErrorPacket taken from obj.
     */
    protected abstract void onSendFailed(BleErrorPacket errorReport);

    protected abstract void onNoDeviceAddress();

    protected abstract void onConnectTimedOut();

    protected abstract void onConnectFailed();

    /**
     * 243 时为 true，244 时为 false
     */
    protected abstract void onReady(boolean bConnecting);

    /**
     * 245 时为 true，254 时为 false
     */
    protected abstract void onDeviceDisconnected(boolean bDisconnected);

    /**
     * 246 时为 true，253 时为 false
     */
    protected abstract void onLinkState(boolean bConnected);

    /**
     * Called for code 249 with the ModeMessage taken from obj.
     */
    protected abstract void onCode249(BleProtocol.ModeMessage modeMessage);

    /**
     * Called for code 255 with no payload.
     */
    protected abstract void onBleNotEnabled();
}
