package com.welnovik.heydo.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.welnovik.heydo.bluetooth.BleHelper;

/**
 * Binds a screen to the BleHelper service: starts and binds it, registers the screen's callback
 * (a BleCallback, or an old BleHandler) and, when auto connect is set, connects to the cup.
 */
public class BleConnector {

    private static final String TAG = "BleConnector";

    /**
     * 已绑定服务；调用者在解绑前自己把它置回 false
     */
    public boolean bound;
    private boolean autoConnect;
    private BleHelper bleHelper;
    private BleHelper.LocalBinder binder;
    private Handler callback;
    private ConnectListener listener;

    public interface ConnectListener {
        void onConnected();
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            binder = (BleHelper.LocalBinder) service;
            bleHelper = binder.registerCallback(callback);
            if (listener != null) {
                listener.onConnected();
            }
            if (autoConnect) {
                autoConnect = false;
                bleHelper.connectDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            bleHelper = null;
            binder = null;
        }
    };

    /**
     * Binds and, after setAutoConnect(true), connects to the cup in "BleMac".
     */
    public void connect(Context context, Handler callback) {
        connect(context, callback, null);
    }

    /**
     * Binds to the service (the link may already be up) and tells the listener once bound.
     */
    public void connect(Context context, Handler callback, ConnectListener listener) {
        this.callback = callback;
        this.listener = listener;
        Intent intent = new Intent(context, BleHelper.class);
        context.startService(intent);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the callback and unbinds; the link itself stays up.
     */
    public void unbind(Context context) {
        if (binder != null) {
            binder.unregisterCallback(callback);
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "unbind: not bound");
        }
        bleHelper = null;
        binder = null;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public BleHelper getBleHelper() {
        return bleHelper;
    }
}
