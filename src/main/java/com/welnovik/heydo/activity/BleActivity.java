/*
 * Base activity that starts and binds the BleHelper service, then passes each BLE callback to an
 * empty hook that subclasses override. Binding begins in onCreate and ends in onDestroy. When the
 * service connects, the binder registers bleCallback and returns the BleHelper, which is stored in
 * bleHelper. onCallbackDone then runs, then initBle, and then connectDevice unless
 * MainActivity.blueConnected is set. bleCallback calls the hook of the same name on this activity
 * for every event. bleHelper stays null until the first connection, so subclasses must check it
 * before use.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.packet.BleErrorPacket;
import com.welnovik.heydo.bluetooth.packet.BleMessage;
import com.welnovik.heydo.main.MainActivity;

public class BleActivity extends Activity {

    /**
     * Protected so that subclasses can replace the tag used by the connection log lines.
     */
    protected String logTag = "BleActivity";
    /**
     * Assigned only in onServiceConnected and cleared in onServiceDisconnected, so it is null
     * before the first connection and after the service is lost.
     */
    protected BleHelper bleHelper;


    /**
     * The hooks below are empty defaults. A subclass overrides only the events it cares about, and
     * bleCallback forwards each one with its argument unchanged.
     */
    protected void onBleReady(){}
    protected void onBleClosed(){}
    protected void onKeyEvent(BleProtocol.KeyPacket event){}
    protected void onPowerEvent(BleProtocol.PowerPacket event){}
    protected void onJoystickEvent(BleProtocol.JoystickPacket event){}
    protected void onBleStatus(BleErrorPacket packet) {}
    protected void onOrientationEvent(BleProtocol.OrientationPacket event){}
    protected void onNotifyEvent(BleProtocol.NotifyPacket event){}
    protected void onMessageResult(BleMessage record){}
    protected void onRecordResult(BleMessage record){};
    protected void onReadResult(BleMessage record){};
    protected void onWriteResult(BleMessage record){};
    protected void onQueryResult(BleMessage record){};
    protected void onSetResult(BleMessage record){};
    protected void onClearResult(BleMessage record){};
    protected void onLevelEvent(BleProtocol.LevelPacket event){}
    protected void onModeEvent(BleProtocol.ModePacket event){}
    protected void onResetResult(BleMessage record){}
    protected void onSyncResult(BleMessage record){}
    /**
     * State and flag hooks. Each receives the int, boolean or String value that BleHelper passes
     * to the matching BleCallback method.
     */
    protected void onStateChanged(int oldState){}
    protected void onConnectedChanged(boolean old){}
    protected void onScanChanged(boolean old){}
    protected void onAutoModeChanged(boolean old){}
    protected void onSyncChanged(boolean old){}
    protected void onBindChanged(boolean old){}
    protected void onStatusEvent(BleProtocol.StatusPacket event){}
    protected void onProgressChanged(int old){}
    protected void onErrorCode(int old){}
    protected void onFlagChanged(boolean old){}
    protected void onInfoEvent(BleProtocol.InfoPacket event){}

    protected  void onDataEvent(BleProtocol.DataPacket event){}
    protected  void onConfigEvent(BleProtocol.ConfigPacket event){}
    protected  void onEnabledChanged(boolean old){}
    protected  void onReadyChanged(boolean old){}
    protected  void onBusyChanged(boolean old){}

    protected void onSyncComplete(){}

    protected void onNameChanged(String old){}
    protected void onAddressChanged(String old){}
    protected void onVersionChanged(String old){}
    /**
     * Runs once per service connection, after bleHelper is assigned and before initBle. A subclass
     * can use bleHelper here and still act before initialisation starts.
     */
    protected void onCallbackDone(){}

    // 将BleHelper的回调转发给子类可重写的方法
    protected BleCallback bleCallback = new BleCallback() {
        // Every override in this anonymous BleCallback does the same thing: it calls the
        // activity's hook of the same name with the same argument. A method added to BleCallback
        // needs a matching hook and override here, or its events never reach subclasses.
        @Override
        protected void onStateChanged(int oldState){
            BleActivity.this.onStateChanged(oldState);
        }

        @Override
        protected void onConnectedChanged(boolean old){
            BleActivity.this.onConnectedChanged(old);
        }

        @Override
        protected void onScanChanged(boolean old){
            BleActivity.this.onScanChanged(old);
        }

        @Override
        protected void onAutoModeChanged(boolean old){
            BleActivity.this.onAutoModeChanged(old);
        }

        @Override
        protected void onSyncChanged(boolean old){
            BleActivity.this.onSyncChanged(old);
        }

        @Override
        protected void onBindChanged(boolean old){
            BleActivity.this.onBindChanged(old);
        }

        @Override
        protected void onStatusEvent(BleProtocol.StatusPacket event){
            BleActivity.this.onStatusEvent(event);
        }

        @Override
        protected void onProgressChanged(int old){
            BleActivity.this.onProgressChanged(old);
        }

        @Override
        protected void onErrorCode(int old){
            BleActivity.this.onErrorCode(old);
        }

        @Override
        protected void onFlagChanged(boolean old){
            BleActivity.this.onFlagChanged(old);
        }

        @Override
        protected void onInfoEvent(BleProtocol.InfoPacket event){
            BleActivity.this.onInfoEvent(event);
        }

        @Override
        protected void onDataEvent(BleProtocol.DataPacket event){
            BleActivity.this.onDataEvent(event);
        }

        @Override
        protected  void onConfigEvent(BleProtocol.ConfigPacket event){
            BleActivity.this.onConfigEvent(event);
        }

        @Override
        protected void onEnabledChanged(boolean old){
            BleActivity.this.onEnabledChanged(old);
        }

        @Override
        protected void onReadyChanged(boolean old){
            BleActivity.this.onReadyChanged(old);
        }

        @Override
        protected void onBusyChanged(boolean old){
            BleActivity.this.onBusyChanged(old);
        }

        @Override
        protected void onSyncComplete(){
            BleActivity.this.onSyncComplete();
        }

        @Override
        protected void onNameChanged(String old){
            BleActivity.this.onNameChanged(old);
        }

        @Override
        protected void onAddressChanged(String old){
            BleActivity.this.onAddressChanged(old);
        }

        @Override
        protected void onVersionChanged(String old){
            BleActivity.this.onVersionChanged(old);
        }

        @Override
        protected void onBleReady(){
            BleActivity.this.onBleReady();
        }
        @Override
        protected void onBleClosed(){
            BleActivity.this.onBleClosed();
        }

        @Override
        protected void onKeyEvent(BleProtocol.KeyPacket event){
            BleActivity.this.onKeyEvent(event);
        }

        @Override
        protected void onPowerEvent(BleProtocol.PowerPacket event){    BleActivity.this.onPowerEvent(event);
        }

        @Override
        protected void onJoystickEvent(BleProtocol.JoystickPacket event){
            BleActivity.this.onJoystickEvent(event);
        }

        @Override
        protected void onBleStatus(BleErrorPacket packet) {  BleActivity.this.onBleStatus(packet);   }
        @Override
        protected void onOrientationEvent(BleProtocol.OrientationPacket event){    BleActivity.this.onOrientationEvent(event);
        }

        @Override
        protected void onNotifyEvent(BleProtocol.NotifyPacket event){
            BleActivity.this.onNotifyEvent(event);
        }

        @Override
        protected void onMessageResult(BleMessage record){
            BleActivity.this.onMessageResult(record);
        }
        @Override
        protected void onRecordResult(BleMessage record){
            BleActivity.this.onRecordResult(record);
        }
        @Override
        protected void onReadResult(BleMessage record){
            BleActivity.this.onReadResult(record);
        }
        @Override
        protected void onWriteResult(BleMessage record){
            BleActivity.this.onWriteResult(record);
        }
        @Override
        protected void onQueryResult(BleMessage record){
            BleActivity.this.onQueryResult(record);
        }
        @Override
        protected void onSetResult(BleMessage record){
            BleActivity.this.onSetResult(record);
        }
        @Override
        protected void onClearResult(BleMessage record){
            BleActivity.this.onClearResult(record);
        }

        @Override
        protected void onLevelEvent(BleProtocol.LevelPacket event){
            BleActivity.this.onLevelEvent(event);
        }

        @Override
        protected void onModeEvent(BleProtocol.ModePacket event){
            BleActivity.this.onModeEvent(event);
        }

        @Override
        protected void onResetResult(BleMessage record){
            BleActivity.this.onResetResult(record);
        }

        @Override
        protected void onSyncResult(BleMessage record){
            BleActivity.this.onSyncResult(record);
        }
    };

    /**
     * Connection to the BleHelper service. It exchanges the binder for the helper and sets up BLE
     * in a fixed order.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(logTag, "onServiceDisconnected is called!");
            // Android calls this when the service's process is lost, not when unbindService is
            // called, so after a normal unbind the reference is kept.
            bleHelper = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(logTag, "OnServiceConnected is called!");
            // The callback is registered before initBle runs, so events raised during
            // initialisation or connection already reach this activity's hooks.
            bleHelper = ((BleHelper.LocalBinder) service).registerCallback(bleCallback);
            onCallbackDone();
            bleHelper.initBle();
            // The static connection flag is read on every bind, so a device already connected
            // elsewhere in the app is not connected again.
            if(!MainActivity.blueConnected){
                bleHelper.connectDevice();
            }
        }
    };

    protected void bindBleService(){
        Intent intent = new Intent(this, BleHelper.class);
        // Starting the service as well as binding keeps it running after this activity unbinds, so
        // a BLE connection can outlive the screen.
        startService(intent);
        // BIND_AUTO_CREATE creates the service if startService has not yet done so.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    protected void unbindBleService(){
        try{
            // unbindService throws IllegalArgumentException when this connection is not bound. The
            // exception is swallowed so that onDestroy always completes.
            unbindService(serviceConnection);
        }catch(Exception e){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy ties the service connection to the whole
        // activity lifetime, not just to the visible period.
        bindBleService();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindBleService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
