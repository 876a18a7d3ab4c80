// Stand-in for FastBle's entry point (com.clj.fastble.BleManager, Jasonchenlijian/FastBle 2.3.x),
// written from this project's callers. Not the real library: there is no Android Bluetooth stack
// under it. Its "radio" is the cup stand-in in stubs/cup (cup.CupRadio): a scan reports the cups
// present there, and connect/notify/write reach the cup with that MAC. As in FastBle, every
// callback comes on the main thread, a connect to a device that does not answer fails after the
// connect time-out (10 s) with a TimeoutException, and write() splits its data into 20-byte
// packets written in order. Each write() is carried out as one step on the main thread, so two
// writes never interleave their packets.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cup.CupRadio;
import cup.VirtualCup;

public class BleManager {

    /** FastBle's default connect time-out and split-write packet size. */
    private static final long DEFAULT_CONNECT_OVER_TIME = 10000;
    private static final int DEFAULT_WRITE_DATA_SPLIT_COUNT = 20;

    private static BleManager sInstance;

    private Application context;
    private BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder().build();
    private Handler mainHandler;

    private BleScanCallback scanCallback;
    private Runnable scanTimeout;
    private final Object scanToken = new Object();
    private final List<BleDevice> scanResults = new ArrayList<>();

    /** Open links by MAC. */
    private final Map<String, Link> links = new ConcurrentHashMap<>();

    public static synchronized BleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleManager();
        }
        return sInstance;
    }

    public void init(Application app) {
        if (app != null) {
            context = app;
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        bleScanRuleConfig = config;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    // ---------------------------------------------------------------- scan

    /**
     * onScanStarted comes at once; then onScanning once per cup present, and onScanFinished at the
     * rule's time-out (or at cancelScan). A time-out of 0 or less scans until cancelScan.
     */
    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        if (!isBlueEnable() || isScanning()) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        final BleScanCallback current = callback;
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                finishScan(current);
            }
        };
        long timeOut = bleScanRuleConfig == null ? BleScanRuleConfig.DEFAULT_SCAN_TIME
                : bleScanRuleConfig.getScanTimeOut();
        if (timeOut > 0) {
            main().postDelayed(scanTimeout, timeOut);
        }
        callback.onScanStarted(true);
        // The scan rule's name, MAC and service UUID filters are ignored here, so every present
        // cup is reported. FastBle would pass only devices that match the rule.
        for (final VirtualCup cup : CupRadio.cups()) {
            // Every cup reports an RSSI of -60, where FastBle passes the signal strength the radio
            // measured.
            final BleDevice device = new BleDevice(deviceFor(cup), -60, cup.getScanRecord(),
                    System.nanoTime());
            main().postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (scanCallback == current) {
                        scanResults.add(device);
                        current.onScanning(device);
                    }
                }
            }, scanToken, android.os.SystemClock.uptimeMillis());
        }
    }

    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        final BleScanCallback current = scanCallback;
        main().removeCallbacks(scanTimeout);
        main().removeCallbacksAndMessages(scanToken);
        main().post(new Runnable() {
            @Override
            public void run() {
                finishScan(current);
            }
        });
        scanCallback = null;
    }

    private boolean isScanning() {
        if (scanCallback == null) {
            return false;
        }
        long timeOut = bleScanRuleConfig == null ? BleScanRuleConfig.DEFAULT_SCAN_TIME
                : bleScanRuleConfig.getScanTimeOut();
        // A scan whose time-out message is no longer queued (the looper was reset) is over.
        return timeOut <= 0 || main().hasCallbacks(scanTimeout);
    }

    private void finishScan(BleScanCallback callback) {
        if (scanCallback == callback) {
            scanCallback = null;
        }
        callback.onScanFinished(new ArrayList<>(scanResults));
    }

    // ---------------------------------------------------------------- connect

    public BluetoothGatt connect(String mac, BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        final VirtualCup cup = CupRadio.find(bluetoothDevice.getAddress());
        if (cup != null) {
            bluetoothDevice = deviceFor(cup);
        }
        final BleDevice bleDevice = new BleDevice(bluetoothDevice, 0, null, 0);
        if (!isBlueEnable()) {
            bleGattCallback.onConnectFail(bleDevice, new OtherException("Bluetooth not enable!"));
            return null;
        }
        bleGattCallback.onStartConnect();
        BluetoothGatt gatt = null;
        if (context != null) {
            try {
                gatt = bluetoothDevice.connectGatt(context, false, new BluetoothGattCallback() {
                });
            } catch (RuntimeException e) {
                gatt = null;
            }
        }
        final BluetoothGatt linkGatt = gatt;
        final BleGattCallback callback = bleGattCallback;
        if (cup == null) {
            // Nothing answers at this address.
            main().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(bleDevice, new TimeoutException());
                }
            }, DEFAULT_CONNECT_OVER_TIME);
            return gatt;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                // A cup that left between the call and this step fails at once with a
                // TimeoutException. FastBle would report that failure only after the connect
                // time-out.
                if (!CupRadio.isPresent(cup)) {
                    callback.onConnectFail(bleDevice, new TimeoutException());
                    return;
                }
                Link old = links.remove(bleDevice.getMac());
                if (old != null) {
                    old.cup.disconnect();
                }
                Link link = new Link(bleDevice, linkGatt, callback, cup);
                links.put(bleDevice.getMac(), link);
                cup.connect(link);
                // Success is reported without any service discovery. FastBle discovers the
                // services first and only then calls onConnectSuccess.
                callback.onConnectSuccess(bleDevice, linkGatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return gatt;
    }

    public boolean isConnected(String mac) {
        return liveLink(mac) != null;
    }

    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        final Link link = links.remove(bleDevice.getMac());
        if (link == null) {
            return;
        }
        link.closed = true;
        link.cup.disconnect();
        main().post(new Runnable() {
            @Override
            public void run() {
                link.gattCallback.onDisConnected(true, link.device, link.gatt,
                        BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    // ---------------------------------------------------------------- notify / write

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify,
                       final BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        final Link link = bleDevice == null ? null : liveLink(bleDevice.getMac());
        if (link == null) {
            callback.onNotifyFailure(new OtherException("This device not connect!"));
            return;
        }
        if (!link.cup.canNotify(uuid_service, uuid_notify)) {
            callback.onNotifyFailure(new OtherException("this characteristic not support notify!"));
            return;
        }
        link.notifyCallback = callback;
        link.cup.setNotifying(true);
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!link.closed) {
                    callback.onNotifySuccess();
                }
            }
        });
    }

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data,
                      final BleWriteCallback callback) {
        if (data == null) {
            if (callback != null) {
                callback.onWriteFailure(new OtherException("data is Null!"));
            }
            return;
        }
        final Link link = bleDevice == null ? null : liveLink(bleDevice.getMac());
        if (link == null) {
            if (callback != null) {
                callback.onWriteFailure(new OtherException("This device not connect!"));
            }
            return;
        }
        if (!link.cup.canWrite(uuid_service, uuid_write)) {
            if (callback != null) {
                callback.onWriteFailure(new OtherException("this characteristic not support write!"));
            }
            return;
        }
        final List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += DEFAULT_WRITE_DATA_SPLIT_COUNT) {
            packets.add(Arrays.copyOfRange(data, i,
                    Math.min(data.length, i + DEFAULT_WRITE_DATA_SPLIT_COUNT)));
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < packets.size(); i++) {
                    if (link.closed) {
                        if (callback != null) {
                            callback.onWriteFailure(new OtherException("This device not connect!"));
                        }
                        return;
                    }
                    link.cup.receive(packets.get(i));
                    if (callback != null) {
                        callback.onWriteSuccess(i + 1, packets.size(), packets.get(i));
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- radio

    /** The main thread's handler, every callback's way in. */
    private synchronized Handler main() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private Link liveLink(String mac) {
        Link link = mac == null ? null : links.get(mac);
        if (link == null) {
            return null;
        }
        if (link.closed || !CupRadio.isPresent(link.cup)) {
            links.remove(mac);
            return null;
        }
        return link;
    }

    /** The stack's device for a cup, carrying the name the cup advertises. */
    private static BluetoothDevice deviceFor(VirtualCup cup) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(cup.getMac());
        try {
            // Under Robolectric the advertised name lives in the device's shadow.
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, cup.getName());
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not under Robolectric: the name stays unknown.
        }
        return device;
    }

    /** One open connection; the cup reaches the app through it. */
    private class Link implements VirtualCup.Peer {
        final BleDevice device;
        final BluetoothGatt gatt;
        final BleGattCallback gattCallback;
        final VirtualCup cup;
        BleNotifyCallback notifyCallback;
        boolean closed;

        Link(BleDevice device, BluetoothGatt gatt, BleGattCallback gattCallback, VirtualCup cup) {
            this.device = device;
            this.gatt = gatt;
            this.gattCallback = gattCallback;
            this.cup = cup;
        }

        @Override
        public void onNotify(byte[] packet) {
            final byte[] value = packet.clone();
            main().post(new Runnable() {
                @Override
                public void run() {
                    if (!closed && notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }

        @Override
        public void onLinkLost() {
            if (closed) {
                return;
            }
            closed = true;
            if (links.get(device.getMac()) == this) {
                links.remove(device.getMac());
            }
            main().post(new Runnable() {
                @Override
                public void run() {
                    gattCallback.onDisConnected(false, device, gatt, 8);
                }
            });
        }
    }
}
