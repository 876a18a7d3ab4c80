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
                onCode0((BleProtocol.StatusMessage) msg.obj);
                break;

            case 2:
                onCode2((BleMessage) msg.obj);
                break;

            case 5:
                onCode5((BleProtocol.DrinkRecordMessage) msg.obj);
                break;

            case 10:
                onCode10((BleProtocol.ScalarMessage) msg.obj);
                break;

            case 11:
                onCode11((BleProtocol.DrinkRecordListMessage) msg.obj);
                break;

            case 12:
                onCode12((BleMessage) msg.obj);
                break;

            case 13:
                onCode13((BleMessage) msg.obj);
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
                onCode24((BleMessage) msg.obj);
                break;

            case 25:
                onCode25((BleMessage) msg.obj);
                break;

            case 26:
                onCode26((BleMessage) msg.obj);
                break;

            case 28:
                onCode28((BleMessage) msg.obj);
                break;

            case 34:
                onCode34((BleMessage) msg.obj);
                break;

            case 39:
                onCode39((BleMessage) msg.obj);
                break;

            case 41:
                onCode41((BleProtocol.HardVersionMessage) msg.obj);
                break;

            case 42:
                onCode42((BleMessage) msg.obj);
                break;

            case 48:
                onCode48((BleMessage) msg.obj);
                break;

            case 49:
                onCode49((BleMessage) msg.obj);
                break;

            case 50:
                onCode50((BleProtocol.SendFileAnswer) msg.obj);
                break;

            case 51:
                onCode51((BleProtocol.DeviceMessage) msg.obj);
                break;

            case 53:
                onCode53((BleProtocol.UpdateHeydoAnswer) msg.obj);
                break;

            case 54:
                onCode54((BleProtocol.SoftVersionMessage) msg.obj);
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
                onCode58((BleProtocol.Answer) msg.obj);
                break;

            case 59:
                onCode59((BleMessage) msg.obj);
                break;

            case 61:
                onCode61((BleMessage) msg.obj);
                break;

            case 62:
                onCode62((BleMessage) msg.obj);
                break;

            case 63:
                onCode63((BleMessage) msg.obj);
                break;

            case 64:
                onCode64((BleMessage) msg.obj);
                break;

            case 65:
                onCode65((BleMessage) msg.obj);
                break;

            case 66:
                onCode66((BleMessage) msg.obj);
                break;

            case 67:
                onCode67((BleMessage) msg.obj);
                break;

            case 68:
                onCode68((BleMessage) msg.obj);
                break;

            case 69:
                onCode69((BleMessage) msg.obj);
                break;

            case 72:
                onCode72((BleMessage) msg.obj);
                break;

            case 73:
                onCode73((BleMessage) msg.obj);
                break;

            case 74:
                onCode74((BleMessage) msg.obj);
                break;

            case 75:
                onCode75((BleMessage) msg.obj);
                break;

            case 76:
                onCode76((BleMessage) msg.obj);
                break;

            case 77:
                onCode77((BleMessage) msg.obj);
                break;

            // 136, 137 and 144 expect a String in obj, handed over as deviceMac.
            case 136:
                onCode136((String) msg.obj);
                break;

            case 137:
                onCode137((String) msg.obj);
                break;

            case 144:
                onCode144((String) msg.obj);
                break;

            case 145:
                onCode145((BleErrorPacket) msg.obj);
                break;

            // 200, 201, 202 and 255 carry no payload; arg1, arg2 and obj are not read.
            case 200:
                onCode200();
                break;

            case 201:
                onCode201();
                break;

            case 202:
                onCode202();
                break;

            // There are no hooks named onCode244, onCode253 or onCode254. Those codes arrive as
            // the false case of onCode243, onCode246 and onCode245.
            case 243:
                onCode243(true);
                break;

            case 244:
                onCode243(false);
                break;

            case 245:
                onCode245(true);
                break;

            case 246:
                onCode246(true);
                break;

            case 249:
                onCode249((BleProtocol.ModeMessage) msg.obj);
                break;

            case 253:
                onCode246(false);
                break;

            case 254:
                onCode245(false);
                break;

            case 255:
                onCode255();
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
    protected abstract void onCode0(BleProtocol.StatusMessage message);

    protected abstract void onCode2(BleMessage message);

    protected abstract void onCode5(BleProtocol.DrinkRecordMessage message);

    protected abstract void onCode10(BleProtocol.ScalarMessage message);

    protected abstract void onCode11(BleProtocol.DrinkRecordListMessage message);

    protected abstract void onCode12(BleMessage message);

    protected abstract void onCode13(BleMessage message);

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

    protected abstract void onCode24(BleMessage message);

    protected abstract void onCode25(BleMessage message);

    protected abstract void onCode26(BleMessage message);

    protected abstract void onCode28(BleMessage message);

    protected abstract void onCode34(BleMessage message);

    protected abstract void onCode39(BleMessage message);

    protected abstract void onCode41(BleProtocol.HardVersionMessage message);

    protected abstract void onCode42(BleMessage message);

    protected abstract void onCode48(BleMessage message);

    protected abstract void onCode49(BleMessage message);

    protected abstract void onCode50(BleProtocol.SendFileAnswer message);

    protected abstract void onCode51(BleProtocol.DeviceMessage message);

    protected abstract void onCode53(BleProtocol.UpdateHeydoAnswer message);

    protected abstract void onCode54(BleProtocol.SoftVersionMessage message);

    protected abstract void onCode55(BleProtocol.ListMessage message);

    protected abstract void onCode56(BleProtocol.CountAnswer message);

    protected abstract void onCode57(BleProtocol.ErrorAnswer message);

    protected abstract void onCode58(BleProtocol.Answer message);

    protected abstract void onCode59(BleMessage message);

    protected abstract void onCode61(BleMessage message);

    protected abstract void onCode62(BleMessage message);

    protected abstract void onCode63(BleMessage message);

    protected abstract void onCode64(BleMessage message);

    protected abstract void onCode65(BleMessage message);

    protected abstract void onCode66(BleMessage message);

    protected abstract void onCode67(BleMessage message);

    protected abstract void onCode68(BleMessage message);

    protected abstract void onCode69(BleMessage message);

    protected abstract void onCode72(BleMessage message);

    protected abstract void onCode73(BleMessage message);

    protected abstract void onCode74(BleMessage message);

    protected abstract void onCode75(BleMessage message);

    protected abstract void onCode76(BleMessage message);

    protected abstract void onCode77(BleMessage message);

    /**
     * deviceMac is msg.obj cast to String, and is null if the sender set no obj.
     */
    protected abstract void onCode136(String deviceMac);

    protected abstract void onCode137(String deviceMac);

    protected abstract void onCode144(String deviceMac);

    protected abstract void onCode145(BleErrorPacket errorReport);

    /**
     * Called without data; only the code itself tells the hook what happened.
     */
    protected abstract void onCode200();

    protected abstract void onCode201();

    protected abstract void onCode202();

    /**
     * 243 时为 true，244 时为 false
     */
    protected abstract void onCode243(boolean bConnecting);

    /**
     * 245 时为 true，254 时为 false
     */
    protected abstract void onCode245(boolean bDisconnected);

    /**
     * 246 时为 true，253 时为 false
     */
    protected abstract void onCode246(boolean bConnected);

    protected abstract void onCode249(BleProtocol.ModeMessage modeMessage);

    protected abstract void onCode255();
}
