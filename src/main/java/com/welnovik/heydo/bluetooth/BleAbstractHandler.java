package com.welnovik.heydo.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.bluetooth.message.BleMessage;

/**
 * Turns each Message.what into a call on one typed hook. A subclass must implement every hook,
 * even for codes it never receives.
 */
public abstract class BleAbstractHandler extends Handler {

    static final String TAG = "BleHandlerAbstruct";

    /**
     * Runs on the Looper thread this Handler is bound to, so hooks run there one message at a
     * time, never in parallel.
     */
    @Override
    public void handleMessage(Message msg) {
        // Handler's own handleMessage has an empty body, so this call has no effect on dispatch.
        super.handleMessage(msg);
        Log.d(TAG, "handleMessage---msg.what=" + msg.what);

        // msg.obj is cast without a check. A payload of the wrong type throws ClassCastException
        // here, on the Looper thread, while a null obj reaches the hook as null.
        switch (msg.what) {
            // 0 is the default value of Message.what. A message sent without setting what lands
            // here and must carry a StatusMessage or null as obj.
            case 0:
                onStatusReply((BleProtocol.StatusMessage) msg.obj);
                break;

            case 2:
                onVoiceModeReply((BleMessage) msg.obj);
                break;

            case 5:
                onDrinkRecordReply((BleProtocol.DrinkRecordMessage) msg.obj);
                break;

            case 10:
                onCode10((BleProtocol.ScalarMessage) msg.obj);
                break;

            case 11:
                onDrinkRecordsReply((BleProtocol.DrinkRecordListMessage) msg.obj);
                break;

            case 12:
                onShowJpgHeadReply((BleMessage) msg.obj);
                break;

            case 13:
                onVolumeReply((BleMessage) msg.obj);
                break;

            // arg1 is passed on as is, and obj is not read for 14, 16 or 23.
            case 14:
                onCode14(msg.arg1);
                break;

            case 15:
                onCode15((BleProtocol.ValueMessage) msg.obj);
                break;

            case 16:
                onCode16(msg.arg1);
                break;

            // Any non-zero arg1 counts as true, so arg1 = 2 gives true. The same rule holds for
            // 18, 19, 21 and 22.
            case 17:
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

            case 24:
                onNoDisturbingReply((BleMessage) msg.obj);
                break;

            case 25:
                onLightReply((BleMessage) msg.obj);
                break;

            case 26:
                onCustomNoDisturbReply((BleMessage) msg.obj);
                break;

            case 28:
                onWaterTempLowReply((BleMessage) msg.obj);
                break;

            case 34:
                onCustomUiReply((BleMessage) msg.obj);
                break;

            case 39:
                onRemindTempReply((BleMessage) msg.obj);
                break;

            case 41:
                onHardVersionReply((BleProtocol.HardVersionMessage) msg.obj);
                break;

            case 42:
                onCode42((BleMessage) msg.obj);
                break;

            case 48:
                onPrepareFileTransferReply((BleMessage) msg.obj);
                break;

            case 49:
                onDialReply((BleMessage) msg.obj);
                break;

            case 50:
                onSendFileReply((BleProtocol.SendFileAnswer) msg.obj);
                break;

            case 51:
                onCode51((BleProtocol.DeviceMessage) msg.obj);
                break;

            case 53:
                onUpdateHeydoReply((BleProtocol.UpdateHeydoAnswer) msg.obj);
                break;

            case 54:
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

            case 58:
                onTimerReply((BleProtocol.Answer) msg.obj);
                break;

            case 59:
                onAdjustGradientReply((BleMessage) msg.obj);
                break;

            case 61:
                onTemperatureStyleReply((BleMessage) msg.obj);
                break;

            case 62:
                onWeightStyleReply((BleMessage) msg.obj);
                break;

            case 63:
                onUnitReply((BleMessage) msg.obj);
                break;

            case 64:
                onScreenLightReply((BleMessage) msg.obj);
                break;

            case 65:
                onHighTemperatureReply((BleMessage) msg.obj);
                break;

            case 66:
                onSetDrinkGoalReply((BleMessage) msg.obj);
                break;

            case 67:
                onDrinkGoalReply((BleMessage) msg.obj);
                break;

            case 68:
                onRenameReply((BleMessage) msg.obj);
                break;

            case 69:
                onAdjustWeightReply((BleMessage) msg.obj);
                break;

            case 72:
                onDisplayModeReply((BleMessage) msg.obj);
                break;

            case 73:
                onBuzzerSoundReply((BleMessage) msg.obj);
                break;

            case 74:
                onDeleteRecordsReply((BleMessage) msg.obj);
                break;

            case 75:
                onStopWorkReply((BleMessage) msg.obj);
                break;

            case 76:
                onCode76((BleMessage) msg.obj);
                break;

            case 77:
                onCode77((BleMessage) msg.obj);
                break;

            // 136, 137 and 144 expect a String in obj, handed over as deviceMac.
            case 136:
                onDebugCommand((String) msg.obj);
                break;

            case 137:
                onCode137((String) msg.obj);
                break;

            case 144:
                onDebugMessage((String) msg.obj);
                break;

            case 145:
                onSendFailed((BleErrorPacket) msg.obj);
                break;

            // 200, 201, 202 and 255 carry no payload; arg1, arg2 and obj are not read.
            case 200:
                onNoDeviceAddress();
                break;

            case 201:
                onConnectTimedOut();
                break;

            case 202:
                onConnectFailed();
                break;

            // There are no hooks named onCode244, onCode253 or onCode254. Those codes arrive as
            // the false case of onReady, onLinkState and onDeviceDisconnected.
            case 243:
                onReady(true);
                break;

            case 244:
                onReady(false);
                break;

            case 245:
                onDeviceDisconnected(true);
                break;

            case 246:
                onLinkState(true);
                break;

            case 249:
                onCode249((BleProtocol.ModeMessage) msg.obj);
                break;

            case 253:
                onLinkState(false);
                break;

            case 254:
                onDeviceDisconnected(false);
                break;

            case 255:
                onBleNotEnabled();
                break;

            // Unlisted codes, such as 32, 242, 247, 248 and 250 from BleConstant, are dropped with
            // only the debug log above.
            default:
                break;
        }
    }

    /*
     * 以下两个方法不经 handleMessage 分发
     */
    protected abstract void onNotifyMessage(BleMessage message);

    /**
     * Since no case reaches these two, they run only when called directly, on the caller's thread.
     */
    protected abstract void onWriteMessage(BleMessage message);

    /**
     * Also receives messages whose what was never set, because 0 is the default; the message may
     * be null.
     */
    protected abstract void onStatusReply(BleProtocol.StatusMessage message);

    protected abstract void onVoiceModeReply(BleMessage message);

    protected abstract void onDrinkRecordReply(BleProtocol.DrinkRecordMessage message);

    protected abstract void onCode10(BleProtocol.ScalarMessage message);

    protected abstract void onDrinkRecordsReply(BleProtocol.DrinkRecordListMessage message);

    protected abstract void onShowJpgHeadReply(BleMessage message);

    protected abstract void onVolumeReply(BleMessage message);

    /**
     * value is msg.arg1 unchanged and may be any int, including zero or a negative number.
     */
    protected abstract void onCode14(int value);

    protected abstract void onCode15(BleProtocol.ValueMessage message);

    /**
     * value is msg.arg1 unchanged; no range is checked.
     */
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
     * deviceMac is msg.obj cast to String, and is null if the sender set no obj.
     */
    protected abstract void onDebugCommand(String deviceMac);

    protected abstract void onCode137(String deviceMac);

    protected abstract void onDebugMessage(String deviceMac);

    protected abstract void onSendFailed(BleErrorPacket errorReport);

    /**
     * Called without data; only the code itself tells the hook what happened.
     */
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

    protected abstract void onCode249(BleProtocol.ModeMessage modeMessage);

    protected abstract void onBleNotEnabled();
}
