/*
 * Every public command method only builds a payload and enqueues a frame, so callers on any thread
 * return at once. The BleSend thread takes frames one by one, writes them through FastBle and
 * waits on a condition shared with the parse thread. Connection and notification callbacks, parse
 * results and send failures all go through dispatch to a main-looper handler that copies each
 * message to every registered callback. The queue is cleared whenever the link goes down or is
 * torn down, and onDestroy stops the send thread before disconnecting.
 */
package com.welnovik.heydo.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.welnovik.heydo.application.AppConstants;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.tools.CacheStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 水杯蓝牙服务：通过 FastBle 连接 "BleMac" 中保存的水杯，把每条命令按当前命令表打包成一帧写出，
 * 把通知数据交给 BleParseMsgThread 解析，并把每条应答发给所有注册的回调。
 * 命令是一问一答的：一帧写出后等到应答（或超时）才写下一帧。
 */
public class BleHelper extends Service {

    private static final String TAG = "BleHelper";
    /** 等待一条应答的最长时间 */
    private static final long REPLY_TIMEOUT = 1500;

    private final LocalBinder binder = new LocalBinder();
    /** MainActivity 的回调和当前界面的回调同时在册，每条消息各发一份 */
    private final List<Handler> callbacks = new CopyOnWriteArrayList<Handler>();
    /**
     * Filled by queue on caller threads and drained only by sendLoop.
     */
    private final LinkedBlockingQueue<Frame> sendQueue = new LinkedBlockingQueue<Frame>();
    /** 接口层与解析线程的锁：解析线程每收到一帧就 signal */
    private final Lock replyLock = new ReentrantLock();
    private final Condition replyCondition = replyLock.newCondition();
    /**
     * Shares replyLock and replyCondition with sendLoop; signals on that condition are what let a
     * written frame count as answered.
     */
    private BleParseMsgThread parseThread;
    private Thread sendThread;
    /**
     * Volatile because the gatt callbacks and onDestroy write these while the BleSend thread reads
     * them without a lock.
     */
    private volatile boolean running;
    private volatile BleDevice bleDevice;

    /**
     * 解析线程和连接回调的消息都先到这里，再分发给每个回调
     */
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // CopyOnWriteArrayList iterates over a snapshot, so a callback that registers or
            // unregisters during dispatch changes only later deliveries.
            for (Handler callback : callbacks) {
                // Each callback gets its own copy from Message.obtain(msg), because one Message
                // can sit in only one queue and the original is recycled once this method returns;
                // obj is shared by reference.
                callback.sendMessage(Message.obtain(msg));
            }
        }
    };

    public class LocalBinder extends Binder {

        public BleHelper getService() {
            return BleHelper.this;
        }

        /**
         * Takes a BleCallback or an old BleHandler.
         */
        public BleHelper registerCallback(Handler callback) {
            // The contains check keeps a handler registered twice from getting every message
            // twice.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            return BleHelper.this;
        }

        public void unregisterCallback(Handler callback) {
            callbacks.remove(callback);
        }
    }

    private static class Frame {
        final byte[] bytes;
        /**
         * Marks packets queued by sendFile, the only frames cancelFileSend removes.
         */
        final boolean filePacket;

        Frame(byte[] bytes, boolean filePacket) {
            this.bytes = bytes;
            this.filePacket = filePacket;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleManager.getInstance().init(getApplication());
        parseThread = new BleParseMsgThread(dispatcher,
                getSharedPreferences(BleConstant.CACHE_TAG, Context.MODE_PRIVATE).edit(),
                replyLock, replyCondition);
        parseThread.start();
        // running is set before the send thread starts; otherwise sendLoop's while test could fail
        // at once and the thread would end.
        running = true;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "BleSend");
        sendThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clearing running and interrupting the send thread ends sendLoop whether it is blocked in
        // take or in the reply wait, since both return on InterruptedException.
        running = false;
        sendThread.interrupt();
        parseThread.cancel();
        disconnect();
        super.onDestroy();
    }

    /* ---------------- 连接 ---------------- */

    /**
     * Connects to the cup whose MAC is stored under "BleMac".
     * @return whether a connection was started
     */
    public boolean connectDevice() {
        // Bluetooth must be on before the address is checked; each failure is dispatched as its
        // own message and no connection is attempted.
        String mac = CacheStore.getInstance(this).getString(BleConstant.MAC_CACHE_KEY);
        if (!BleManager.getInstance().isBlueEnable()) {
            dispatch(BleConstant.MSG_BLE_NOT_ENABLED, null);
            return false;
        }
        // checkBluetoothAddress rejects null and any address not written as upper-case hex pairs
        // separated by colons.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            dispatch(BleConstant.MSG_NO_DEVICE_ADDRESS, null);
            return false;
        }
        Log.i(TAG, "connect " + mac);
        // Only starts the attempt; the outcome arrives later in gattCallback, which sets bleDevice
        // on success.
        BleManager.getInstance().connect(mac, gattCallback);
        return true;
    }

    public void disconnect() {
        // Pending frames are dropped so none is written to a cup after a later reconnect.
        sendQueue.clear();
        BleDevice device = bleDevice;
        if (device != null) {
            BleManager.getInstance().disconnect(device);
        }
    }

    public boolean isConnected() {
        BleDevice device = bleDevice;
        // Reads the volatile field once into a local so the null check and the MAC lookup see the
        // same device.
        return device != null && BleManager.getInstance().isConnected(device.getMac());
    }

    private final BleGattCallback gattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.i(TAG, "onStartConnect");
        }

        @Override
        public void onConnectFail(BleDevice device, BleException exception) {
            Log.i(TAG, "onConnectFail " + exception);
            // With no device, sendLoop discards every frame it takes until a connection succeeds.
            bleDevice = null;
            dispatch(BleConstant.MSG_CONNECT_FAILED, null);
        }

        @Override
        public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
            Log.i(TAG, "onConnectSuccess " + device.getMac());
            bleDevice = device;
            // 先报告连上（界面在此加载命令表），再打开通知
            dispatch(BleConstant.MSG_LINK_UP, null);
            BleManager.getInstance().notify(device, BleConstant.SERVICE_UUID.toString(),
                    BleConstant.NOTIFY_UUID.toString(), notifyCallback);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Log.i(TAG, "onDisConnected active=" + isActiveDisConnected);
            // Commands issued before the drop are cleared so they are not written after a
            // reconnect; MSG_LINK_DOWN goes out whether or not the app asked for the disconnect.
            bleDevice = null;
            sendQueue.clear();
            if (!isActiveDisConnected) {
                dispatch(BleConstant.MSG_DEVICE_DISCONNECTED, null);
                // 水杯不是被 App 断开的：让 LocationService 记下此刻的位置（寻找水杯）
                sendBroadcast(new Intent(Const.NOTIFY_AVOID_LOST_LOCATION_START));
            }
            dispatch(BleConstant.MSG_LINK_DOWN, null);
        }
    };

    private final BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            // Replies can only come back once notifications are on, so this, not MSG_LINK_UP,
            // tells listeners that commands can be exchanged.
            dispatch(BleConstant.MSG_READY, null);
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Log.i(TAG, "onNotifyFailure " + exception);
            dispatch(BleConstant.MSG_NOT_READY, null);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            parseThread.addMessagePackage(data);
        }
    };

    private void dispatch(int what, Object obj) {
        dispatcher.sendMessage(dispatcher.obtainMessage(what, obj));
    }

    /* ---------------- 发送 ---------------- */

    private void send(int row, byte[] data) {
        queue(row, data, false);
    }

    private void queue(int row, byte[] data, boolean filePacket) {
        // A null frame is logged and dropped: nothing is queued and no MSG_SEND_FAILED is sent for
        // it.
        byte[] frame = BleUtil.packagingCommand(null, row, data, data == null ? 0 : data.length);
        if (frame == null) {
            Log.w(TAG, "command " + row + " is not in the loaded table");
            return;
        }
        // The hex dump is dispatched when the frame is queued, not when it is written, so it also
        // shows frames later cleared from the queue.
        dispatch(BleConstant.MSG_DEBUG_COMMAND, BleProtocol.toHexString(frame));
        sendQueue.offer(new Frame(frame, filePacket));
    }

    /**
     * Writes one frame, then waits for the parse thread to see a reply before the next one.
     */
    private void sendLoop() {
        while (running) {
            final Frame frame;
            try {
                frame = sendQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            // A frame taken while no device is connected is discarded without a MSG_SEND_FAILED.
            BleDevice device = bleDevice;
            if (device == null) {
                continue;
            }
            // The lock is held from before the write until await releases it, so a signal from
            // onWriteFailure, which takes the same lock, cannot fire before the wait begins.
            replyLock.lock();
            try {
                // A one-element array, because the anonymous write callback can change the
                // contents of a final local but not the local itself.
                final boolean[] failed = {false};
                BleManager.getInstance().write(device, BleConstant.SERVICE_UUID.toString(),
                        BleConstant.WRITE_UUID.toString(), frame.bytes, new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Log.w(TAG, "onWriteFailure " + exception);
                                replyLock.lock();
                                failed[0] = true;
                                replyCondition.signalAll();
                                replyLock.unlock();
                            }
                        });
                // await returns false after 1500 ms with no signal; any signal counts as an
                // answer, whichever frame caused it.
                boolean answered = replyCondition.await(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
                // A timeout or a write failure is reported with the frame's bytes, and the loop
                // moves on to the next frame without retrying.
                if (!answered || failed[0]) {
                    dispatch(BleConstant.MSG_SEND_FAILED, new BleErrorPacket(frame.bytes));
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                replyLock.unlock();
            }
        }
    }

    /**
     * Big-endian: the low length bytes of value, most significant first. bytes(0x1234, 2) gives 12
     * 34; bytes(70000, 2) gives 11 70, since bits above the second byte are dropped.
     */
    private static byte[] bytes(int value, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (value >> (8 * (length - 1 - i)));
        }
        return result;
    }

    /**
     * Copies the parts end to end in argument order; concat(bytes(10, 2), values(6)) gives 00 0A
     * 06.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    /**
     * Each int keeps only its low byte, so 300 becomes 0x2C and -1 becomes 0xFF.
     */
    private static byte[] values(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /* ---------------- 查询 ---------------- */

    public void queryStatus(int type) {
        send(BleConstant.CMD_STATUS, null);
    }

    public void queryLatestRecord(int type) {
        send(BleConstant.CMD_LATEST_RECORD, null);
    }

    /**
     * @param count at most 6
     */
    public void requestDrinkRecords(int start, int count, int type) {
        // Payload is a two-byte start index, then a one-byte count; touch records and lid states
        // below use the same layout.
        send(BleConstant.CMD_DRINK_RECORDS, concat(bytes(start, 2), values(count)));
    }

    /**
     * 软件版本、硬件版本和饮水目标
     */
    public void queryDeviceSettings(int type) {
        // Three frames are queued in this order, and sendLoop writes each one only after the
        // previous one has been answered or has timed out.
        requestSoftVersion(type);
        readHardwareVersion();
        send(BleConstant.CMD_DRINK_GOAL, null);
    }

    public void requestSoftVersion(int type) {
        send(BleConstant.CMD_SOFT_VERSION, null);
    }

    public void readHardwareVersion() {
        send(BleConstant.CMD_HARD_VERSION, null);
    }

    public void requestComputedData() {
        send(BleConstant.CMD_REMIND_TEMP, null);
    }

    /**
     * Type 0: one timer (1..5); types 1 and 2: index 0 gives the whole alarm list.
     */
    public void queryTimer(int index, int type) {
        send(BleConstant.CMD_TIMER, values(index));
    }

    public void requestLatestTouchRecord() {
        send(BleConstant.CMD_LATEST_TOUCH_RECORD, null);
    }

    public void requestTouchsRecord(int start, int count) {
        send(BleConstant.CMD_TOUCH_RECORDS, concat(bytes(start, 2), values(count)));
    }

    public void requestGetLatestLidState() {
        send(BleConstant.CMD_LATEST_LID_STATE, null);
    }

    public void requestLidsState(int start, int count) {
        send(BleConstant.CMD_LID_STATES, concat(bytes(start, 2), values(count)));
    }

    /* ---------------- 设置 ---------------- */

    public void initDevice(int type) {
        send(BleConstant.CMD_INIT_DEVICE, null);
    }

    /**
     * @param localSeconds epoch seconds plus the raw time-zone offset
     */
    public void syncTime(int localSeconds) {
        // Four bytes big-endian; 1500000000 is sent as 59 68 2F 00.
        send(BleConstant.CMD_SYNC_TIME, bytes(localSeconds, 4));
    }

    public void finishTimeSync() {
        send(BleConstant.CMD_FINISH_TIME_SYNC, null);
    }

    public void sendAck() {
        send(BleConstant.CMD_ACK, null);
    }

    /**
     * 1 centigrade, 2 Fahrenheit
     */
    public void setTemperatureStyle(int style) {
        send(BleConstant.CMD_TEMPERATURE_STYLE, values(style));
    }

    /**
     * 1 ml, 2 oz
     */
    public void setWeightStyle(int style) {
        send(BleConstant.CMD_WEIGHT_STYLE, values(style));
    }

    public void setDisplayMode(int heighSafe, int temperatureUnit, int weightUnit, int lightScreen, int type) {
        // Four single bytes in argument order: the safety value, the two units and the screen
        // light.
        send(BleConstant.CMD_UNIT_SETTINGS, values(heighSafe, temperatureUnit, weightUnit, lightScreen));
    }

    public void setDisplayMode(int mode, boolean on, int value) {
        send(BleConstant.CMD_DISPLAY_MODE, values(mode, on ? 1 : 0, value));
    }

    public void setScreenLight(int state) {
        send(BleConstant.CMD_SCREEN_LIGHT, values(state));
    }

    public void setCupStyle(int one, int two, int three, int four, int type) {
        send(BleConstant.CMD_CUP_STYLE, values(one, two, three, four));
    }

    /**
     * Type 0 cups keep the goal in tenths of a millilitre.
     */
    public void setDrinkGoal(int goal, int type) {
        // A goal of 2000 on a type 0 cup is sent as 20000, bytes 4E 20; above 6553 the scaled
        // value no longer fits in two bytes and loses its high bits.
        send(BleConstant.CMD_SET_DRINK_GOAL, bytes(type == 0 ? goal * 10 : goal, 2));
    }

    public void setHighTemperature(int value, int type) {
        send(BleConstant.CMD_HIGH_TEMPERATURE, values(value));
    }

    public void setWaterTempLow(int enable, int value, int type) {
        send(BleConstant.CMD_WATER_TEMP_LOW, concat(values(enable), bytes(value, 2)));
    }

    public void setLightColor(int red, int green, int blue, int time, int level) {
        send(BleConstant.CMD_LIGHT_COLOR, values(red, green, blue, time, level));
    }

    public void setVolume(int volume) {
        send(BleConstant.CMD_VOLUME, values(volume));
    }

    public void setVoiceMode(int mode) {
        send(BleConstant.CMD_VOICE_MODE, values(mode));
    }

    public void playVoice(int voice) {
        send(BleConstant.CMD_PLAY_VOICE, values(voice));
    }

    public void setDeviceName(String name) {
        // String.getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII
        // characters take more than one byte each; a null name throws NullPointerException.
        send(BleConstant.CMD_DEVICE_NAME, name.getBytes());
    }

    /**
     * 勿扰、提醒、灯光亮度、系统音量
     */
    public void setDisturbMode(int disturb, int remind, int ledLuminance, int volume, int type) {
        // Shares its row with requestSetNoDisturbing, which sends a single state byte instead of
        // these four.
        send(BleConstant.CMD_NO_DISTURBING, values(disturb, remind, ledLuminance, volume));
    }

    public void requestSetNoDisturbing(int state) {
        send(BleConstant.CMD_NO_DISTURBING, values(state));
    }

    /**
     * Times in minutes of the day, 65535 = none.
     */
    public void setCustomNoDisturb(int mode, int start, int end, int start2, int end2) {
        // Nine bytes: the mode, then each time as two bytes; 22:00 is minute 1320, sent as 05 28,
        // and 65535 as FF FF.
        send(BleConstant.CMD_CUSTOM_NO_DISTURB, concat(values(mode), bytes(start, 2), bytes(end, 2), bytes(start2, 2), bytes(end2, 2)));
    }

    /**
     * 0xFF = empty slot
     */
    public void setCustomUi(int one, int two, int three, int four) {
        send(BleConstant.CMD_CUSTOM_UI, values(one, two, three, four));
    }

    /**
     * Sends a bare command-table row.
     */
    public void sendCommand(int row) {
        send(row, null);
    }

    /**
     * One alarm of a type 0 cup.
     */
    public void sendClockSetting(int clockNo, int one, int frequency, int on, int mode, int localSeconds, int drink) {
        // Eleven bytes: five single-byte fields, the time as four bytes and the drink amount as
        // two.
        send(BleConstant.CMD_SET_ALARM, concat(values(clockNo, one, frequency, on, mode), bytes(localSeconds, 4), bytes(drink, 2)));
    }

    /**
     * Pushes the alarm table a09 to a type 1 or 2 cup, in the layout the cup reports it.
     */
    public void syncAlarms(Context context, int type) {
        List<HashMap<String, String>> alarms = DatabaseManager.getInstance(context).query("a09", null, null, null, "a0901");
        // A four-byte header in which only byte 1 is set, to the alarm count (a count above 255
        // keeps only its low byte), then four bytes per alarm.
        byte[] data = new byte[4 + alarms.size() * 4];
        data[1] = (byte) alarms.size();
        int offset = 4;
        for (HashMap<String, String> alarm : alarms) {
            int week = 0;
            for (int day = 0; day < 7; day++) {
                // Columns a0905 to a0911 become bits 0 to 6 of the week byte; 1 in the first and
                // third columns gives 0b101 = 5.
                week |= number(alarm.get(String.format(Locale.US, "a09%02d", day + 5))) << day;
            }
            int time = number(alarm.get("a0912"));
            // a0902 goes to bit 7, a0903 is shifted up to bit 5, and only the low four bits of
            // a0904 are kept.
            data[offset++] = (byte) (number(alarm.get("a0902")) << 7 | number(alarm.get("a0903")) << 5 | number(alarm.get("a0904")) & 0x0f);
            data[offset++] = (byte) week;
            // a0912 holds seconds of the day: 27000 gives hour 7 and minute 450 % 60 = 30, that is
            // 07:30.
            data[offset++] = (byte) (time / 3600 % 24);
            data[offset++] = (byte) (time / 60 % 60);
        }
        send(BleConstant.CMD_SYNC_ALARMS, data);
    }

    private static int number(String value) {
        // A missing column counts as 0; a non-numeric value throws NumberFormatException and ends
        // the whole sync before anything is queued.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /* ---------------- 维护 ---------------- */

    public void adjustWeight(int type) {
        send(BleConstant.CMD_ADJUST_WEIGHT, null);
    }

    public void adjustGradient() {
        send(BleConstant.CMD_ADJUST_GRADIENT, null);
    }

    public void confirmAdjust() {
        send(BleConstant.CMD_CONFIRM_ADJUST, null);
    }

    public void startCheck(int value) {
        send(BleConstant.CMD_BUZZER_SOUND, values(value));
    }

    public void restartCup(int type) {
        send(BleConstant.CMD_RESTART_CUP, null);
    }

    public void factoryReset() {
        send(BleConstant.CMD_FACTORY_RESET, null);
    }

    public void deleteRecords(int type) {
        send(BleConstant.CMD_DELETE_RECORDS, null);
    }

    public void stopWork() {
        send(BleConstant.CMD_STOP_WORK, null);
    }

    /* ---------------- 文件 ---------------- */

    /**
     * Splits data into packets of the size the callers count with (type 0 bufferLarge, type 1
     * bufferSmall, type 2 bufferMedium); the cup answers each with a SendFileAnswer.
     */
    public void sendFile(int address, byte[] data, int type) {
        int size = type == 0 ? AppConstants.bufferLarge : type == 1 ? AppConstants.bufferSmall : AppConstants.bufferMedium;
        // Ceiling division: 2500 bytes with type 0 gives (2500 + 1023) / 1024 = 3 packets of 1024,
        // 1024 and 452 bytes; empty data gives 0 and queues nothing.
        int total = (data.length + size - 1) / size;
        for (int i = 0; i < total; i++) {
            int start = i * size;
            byte[] packet = new byte[Math.min(size, data.length - start)];
            System.arraycopy(data, start, packet, 0, packet.length);
            // Each packet carries the absolute target address as four bytes, its index and the
            // total as two bytes each, then the data; all packets are queued at once and written
            // one reply at a time.
            queue(BleConstant.CMD_SEND_FILE, concat(bytes(address + start, 4), bytes(i, 2), bytes(total, 2), packet), true);
        }
    }

    /**
     * Drops the file packets not yet written.
     */
    public void cancelFileSend() {
        // A frame sendLoop has already taken is no longer in the queue, so it is still written;
        // other commands stay queued.
        Iterator<Frame> iterator = sendQueue.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().filePacket) {
                iterator.remove();
            }
        }
    }

    /**
     * Installs the firmware just sent; answered with an UpdateHeydoAnswer.
     */
    public void sendUpdateCommand(int type) {
        send(BleConstant.CMD_UPDATE_HEYDO, null);
    }

    public void prepareFileTransfer(int address, boolean flag, int value) {
        // Each argument goes out as one byte, so address keeps only its low eight bits.
        send(BleConstant.CMD_PREPARE_FILE_TRANSFER, values(address, flag ? 1 : 0, value));
    }

    public void requestShowJpgHead(int slot) {
        send(BleConstant.CMD_SHOW_JPG_HEAD, values(slot));
    }

    public void requestSetDial(int pointIndex, int slot) {
        // Two bytes: the point index, then the slot.
        send(BleConstant.CMD_SET_DIAL, values(pointIndex, slot));
    }
}
