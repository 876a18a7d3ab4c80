/*
 * Scans for nearby BLE devices, lists them, and binds the one the user taps. Startup runs init,
 * wires item clicks and calls checkPermissions. A scan starts only when Bluetooth is on, location
 * permission is granted and, on Android M and later, GPS is enabled; setScanning(true) then runs a
 * 30-second scan that fills devices and the adapter. A tap stops scanning, stores the device type
 * as temporary_style and calls bindDevice, which saves the MAC as BleMac and connects through
 * connectCallback while timeoutTask guards the attempt. onLinkChanged picks the command table from
 * temporary_style, and a successful onConnected that has a helper opens ActivityPersonData.
 * onDestroy restores the BleMac backed up in init when synchronization never completed.
 */
package com.welnovik.heydo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.DeviceListAdapter;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DeviceItem;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySerchDevice extends HdBaseTitleActivity {
    private static final String TAG = "ActivitySerchDevice";

    @BindView(R.id.search_device_list)
    ListView searchDeviceList;
    @BindView(R.id.search_device_refresh)
    SwipeRefreshLayout searchDeviceRefresh;

    /**
     * Scan results in discovery order. onScanning appends only MACs not already present, item
     * clicks index it by list position, and pull-to-refresh empties it.
     */
    private List<DeviceItem> devices;
    private DeviceListAdapter deviceAdapter;
    private CacheStore preferences;
    /**
     * One dialog reused for the connecting, timeout, not-found and already-bound messages; each
     * use re-titles it, and most first dismiss it if it is showing.
     */
    private ViewDialogRegister registerDialog;
    private static final int scanTimeout = 10000;
    private BluetoothAdapter bluetoothAdapter;
    private Intent nextIntent;
    private BleConnector bleManager;
    private BleHelper bleHelper;
    private boolean initialized = false;
    /**
     * Set once bindDevice starts a connection; onDestroy uses it to decide whether the backed-up
     * MAC must be restored.
     */
    private boolean syncPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout binding happens and title is assigned before super.onCreate, so both are in place
        // when HdBaseTitleActivity.onCreate runs.
        setContentView(R.layout.activity_serch_device);
        ButterKnife.bind(this);
        title = getString(R.string.search_device_titles);
        super.onCreate(savedInstanceState);
        init();
        setupItemClick();
        checkPermissions();
    }

    public void init() {
        devices = new ArrayList<>();
        preferences = CacheStore.getInstance(this);
        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);

        if (bleManager == null) {
            bleManager = new BleConnector();
        }

        // When a link already exists, connect through the connector only to fetch its BleHelper;
        // connectCallback still receives the link events.
        if (MainActivity.blueConnected) {
            bleManager.connect(this, connectCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleManager.getBleHelper();
                }
            });
        }

        deviceAdapter = new DeviceListAdapter(this);
        searchDeviceList.setAdapter(deviceAdapter);
        // Back up the saved BleMac, because bindDevice overwrites BleMac and onDestroy copies this
        // value back if synchronization did not finish.
        preferences.putString("temporary_ble_mac", preferences.getString("BleMac"));
        setupRefresh();
    }

    private void setupRefresh() {
        searchDeviceRefresh.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        // Sets the spinner's end position to 24dp, converted to pixels for this screen's density.
        searchDeviceRefresh.setProgressViewOffset(true, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        searchDeviceRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Clearing both the list and the adapter before rescanning lets every
                        // device appear again, because onScanning skips MACs already in devices.
                        devices.clear();
                        deviceAdapter.setItems(devices);
                        checkPermissions();
                    }
                });
    }

    public void setRefreshing(boolean bool) {
        if (searchDeviceRefresh != null) {
            if (bool)
                searchDeviceRefresh.setRefreshing(true);
            else
                searchDeviceRefresh.setRefreshing(false);
        }
    }

    private void setupItemClick() {
        searchDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stop the spinner and the scan before binding, so scan callbacks no longer add
                // items while a connection is set up.
                setRefreshing(false);
                setScanning(false);
                // Type 3 marks a device that matched none of the known advertisement patterns, so
                // it is refused with a dialog and never stored in temporary_style.
                if (devices.get(position).getType() == 3) {
                    new ViewDialogRegister(ActivitySerchDevice.this, R.style.MyDialog)
                            .setDialogTitle(getString(R.string.search_device_no))
                            .setChooseVisible(true).show();
                } else {
                    // Only types 0, 1 and 2 reach this branch; onLinkChanged later reads this
                    // value to pick the command table.
                    preferences.putInt("temporary_style",
                            devices.get(position).getType());
                    Log.i(TAG, "TEMPORARY_BLE_MAC = " + preferences.getString("temporary_ble_mac"));
                    bindDevice(devices.get(position).getMac());
                }
            }
        });
    }

    private void setScanning(boolean enable) {

        if (!enable) {
            BleManager.getInstance().cancelScan();
        } else {

            setRefreshing(true);
            // Each scan ends after 30000 ms, and onScanFinished then stops the spinner.
            BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().setScanTimeOut(30000)
                    .build();
            BleManager.getInstance().initScanRule(scanRule);
            // 启动扫描，扫描动作将会持续30000毫秒
            BleManager.getInstance().scan(new BleScanCallback() {

                @Override
                public void onScanStarted(boolean success) {
                    // 扫描开始的回调
                }

                @Override
                public void onScanning(final BleDevice bleDevice) {
                    BluetoothDevice result = bleDevice.getDevice();
                    byte[] scanRecord = bleDevice.getScanRecord();
                    if (devices != null) {
                        // Addresses are compared with whitespace removed, the same way setMac
                        // stores them, so repeated advertisements from one device are dropped.
                        for (DeviceItem device : devices) {
                            if (device.getMac().equals(
                                    CommonUtils.removeWhitespace(result
                                            .getAddress()))) {
                                return;
                            }
                        }
                        DeviceItem item = new DeviceItem();
                        // A device with no name gets a single space instead of an empty string.
                        if (TextUtils.isEmpty(result.getName())) {
                            item.setName(" ");
                        } else {
                            item.setName(CommonUtils.removeWhitespace(result.getName()));
                        }

                        item.setMac(CommonUtils.removeWhitespace(result
                                .getAddress()));
                        Log.i(TAG,"new String(scanRecord) = " + new String(scanRecord));
                        // Classify by advertisement content: fixed bytes at offsets 11 to 18 give
                        // type 0, the text HC1-T gives type 1, HS1-S gives type 2, and anything
                        // else gives type 3. The byte check runs first, so a record that matches
                        // it is type 0 even if it also contains one of the texts.
                        if (scanRecord[11] == 0x00 && scanRecord[12] == 0x00 && scanRecord[13] == (byte) 0xFF && scanRecord[14] == (byte) 0xFF && scanRecord[15] == (byte) 0xFF && scanRecord[16] == (byte) 0xFF && scanRecord[17] == 0x64 && scanRecord[18] == 0x00) {
                            item.setType(0);
                        } else if (new String(scanRecord).contains("HC1-T")) {
                            item.setType(1);
                        } else if (new String(scanRecord).contains("HS1-S")) {
                            item.setType(2);
                        }else{
                            item.setType(3);
                        }

                        devices.add(item);
                        // The whole list is passed back to the adapter after each addition.
                        deviceAdapter.setItems(devices);
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // 扫描结束的回调
                    Log.i(TAG, "共发现" + scanResultList.size() + "台设备");
                    Log.i(TAG, "data = " + devices.toString());
                    setRefreshing(false);
                    // The finish toast appears only while the activity is in the foreground.
                    if (isResumed()) {
                        Toasty.info(
                                ActivitySerchDevice.this,
                                getString(R.string.search_device_tip),
                                Toast.LENGTH_LONG, true).show();
                    }
                }
            });
        }
    }

    /**
     * Check for missing permissions
     */
    public void checkPermissions() {
        // With Bluetooth off, only a toast is shown and no scan starts; the user must switch
        // Bluetooth on and swipe to refresh.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toasty.info(this, getString(R.string.new_main_please_open_blue),
                    Toast.LENGTH_LONG, true).show();
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION};
            List<String> deniedList = new ArrayList<>();
            // Permissions that are already granted go straight to handlePermission; the rest are
            // collected and requested together.
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
                    handlePermission(p);
                } else {
                    deniedList.add(p);
                }
            }
            if (!deniedList.isEmpty()) {
                // 36866 equals 0x9002, the code that onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, deniedList.toArray(new String[deniedList.size()]), 36866);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x9002: {
                if (grantResults.length > 0) {
                    // Results are paired with permissions by index. A denied permission is
                    // skipped, so no scan starts until a later refresh.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            handlePermission(permissions[i]);
                        }
                    }
                }
                break;
            }
        }
    }

    private void handlePermission(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // From Android M on, scanning also needs GPS switched on; older versions scan
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isGpsEnabled()) {
                        // The dialog cannot be dismissed without a choice. Cancel leaves scanning
                        // stopped; Settings opens the location settings with request code 36865,
                        // which onActivityResult handles.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.new_main_notifyTitle)
                                .setMessage(R.string.new_main_gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .setPositiveButton(R.string.setting,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivityForResult(intent, 36865);
                                            }
                                        }
                                )
                                .setCancelable(false)
                                .show();
                    } else {
                        setScanning(true);
                    }
                } else {
                    setScanning(true);
                }
                break;
        }
    }

    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off, so handlePermission shows the settings
        // dialog.
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 36865: {
                // Whatever the result code, GPS is checked again on return, and scanning starts
                // only if it is now on.
                if (isGpsEnabled()) {
                    setScanning(true);
                }
                break;
            }
        }
    }

    public void bindDevice(String mac) {

        // isDeviceBound shows its own dialog when the MAC is already stored, so nothing else
        // happens here in that case; a MAC of "0" is ignored as well.
        if (!isDeviceBound(mac)) {
            if (!"0".equals(mac)) {
                // is_syschronization is cleared before BleMac is replaced, so onDestroy can tell
                // that the new MAC was never confirmed and restore the backup.
                syncPending = true;
                preferences.putBoolean("is_syschronization", false);
                preferences.putString("BleMac", mac);
                // Drop any existing link before connecting. releaseBle also clears bleHelper,
                // which keeps onConnected from opening the next screen until onLinkChanged
                // supplies a new helper.
                releaseBle();
                bleManager.setAutoConnect(true);
                bleManager.connect(this, connectCallback);
                startConnectTimeout();
            }
        }


    }

    private void startConnectTimeout() {
        // The timeout runs only when no link exists yet. Both the link-up and link-down branches
        // of onLinkChanged, and onDeviceNotFound, cancel it.
        if (!MainActivity.blueConnected) {
            Log.i(TAG,"打开一个新的超时");
            if (!isDestroyed()) {
                registerDialog
                        .setDialogTitle(getString(R.string.blueConnecting))
                        .setChooseVisible(false).show();
            }
            // After 30000 ms timeoutTask runs, unless one of the callbacks has removed it first.
            connectCallback.postDelayed(timeoutTask, 30000);
        }
    }

    public void releaseBle() {
        // Acts only while the connector reports a binding, so a second call does nothing.
        if (bleManager.bound) {
            bleHelper = null;
            bleManager.bound = false;
            bleManager.unbind(this);
        }
    }

    /**
     * Receives the connector's events for this activity and also serves as the handler that
     * schedules, cancels and delivers timeoutTask's message.
     */
    private BleCallback connectCallback = new BleCallback() {
        @Override
        protected void onConnected(boolean success) {
            super.onConnected(success);
            // Navigation needs both a successful connect and a helper, set either by onLinkChanged
            // or by init's listener.
            if (bleHelper != null && success) {
                if (registerDialog.isShowing()) {
                    registerDialog.dismiss();
                }
                nextIntent = new Intent(ActivitySerchDevice.this, ActivityPersonData.class);
                startActivity(nextIntent);
            }
        }



        @Override
        protected void onConnectTimeout() {
            super.onConnectTimeout();
            Log.i(TAG, "连接超时了");
            // The dismiss, disconnect and timeout dialog happen only when resumed is true;
            // otherwise this callback does nothing beyond logging.
            if (resumed) {
                if (registerDialog.isShowing()) {
                    registerDialog.dismiss();
                }
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }
                registerDialog
                        .setDialogTitle(getString(R.string.outTime))
                        .setChooseVisible(true).show();
            }
        }

        @Override
        protected void onLinkChanged(boolean isLink) {
            if (!isDestroyed()) {
                // Link down: dismiss the connecting dialog, cancel the timeout and clear the
                // shared connected flag that startConnectTimeout and timeoutTask read.
                if (!isLink) {
                    Log.i(TAG, "!isLink");
                    if (registerDialog.isShowing()) {
                        registerDialog.dismiss();
                    }
                    connectCallback.removeCallbacks(timeoutTask);
                    MainActivity.blueConnected = false;
                } else {
                    Log.i(TAG, "isLink");
                    bleHelper = bleManager.getBleHelper();
                    Log.i(TAG, "bleIsReady --->" + "isLink");
                    connectCallback.removeCallbacks(timeoutTask);
                    MainActivity.blueConnected = true;
                    // After a click, temporary_style is 0, 1 or 2, so 0 and 1 map to their own
                    // tables and every other value uses table 2.
                    if (preferences
                            .getInt("temporary_style") == 0) {
                        BleConstant
                                .initCommandTable(0);
                    } else if (preferences
                            .getInt("temporary_style") == 1) {
                        BleConstant
                                .initCommandTable(1);
                    } else {
                        BleConstant
                                .initCommandTable(2);
                    }
                }
            }

        }

        @Override
        protected void onDeviceNotFound() {
            super.onDeviceNotFound();
            if (!isDestroyed()) {
                if (registerDialog.isShowing()) {
                    registerDialog.dismiss();
                }
                registerDialog
                        .setDialogTitle(
                                getString(R.string.test_detail_not_scan))
                        .setChooseVisible(true).show();
                // Cancelling here means timeoutTask no longer runs for this attempt after the
                // not-found dialog appears.
                connectCallback.removeCallbacks(timeoutTask);
            }

        }

    };
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again when the task runs, so a link that came up without
            // cancelling the task produces no timeout message.
            if (!MainActivity.blueConnected) {
                connectCallback.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
            }
        }
    };

    private boolean isDeviceBound(String mac) {
        try {
            // The stored value "0" means no devices are saved; otherwise the value is parsed as a
            // JSON array of objects that carry BleMac and device_name.
            if ("0".equals(preferences.getString("device_all"))) {
                return false;
            }
            JSONArray array = new JSONArray(preferences.getString("device_all"));

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // On a match, the already-bound dialog names the device and the lookup stops.
                if (mac.equals(object.getString("BleMac"))) {
                    String deviceName = object
                            .getString("device_name");
                    registerDialog
                            .setDialogTitle(
                                    getString(R.string.new_detail_already_bind)
                                            + deviceName)
                            .setChooseVisible(true).show();
                    return true;
                }
            }

        } catch (JSONException e) {
            // A malformed array, or an entry missing either key, ends the lookup and reports the
            // MAC as not bound.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel any running scan so its callbacks stop changing this activity's list.
        setScanning(false);
        // A bind started here but never confirmed through is_syschronization is rolled back: the
        // previous BleMac is restored from temporary_ble_mac, the backup is reset to "0" and the
        // flag is set to true.
        if (syncPending && !preferences.getBoolean("is_syschronization")) {
            MainActivity.blueConnected = false;
            if (bleHelper != null) {
                bleHelper.disconnect();
            }
            Log.i(TAG, "TEMPORARY_BLE_MAC2 = " + preferences.getString("temporary_ble_mac"));
            preferences.putString("BleMac", preferences.getString("temporary_ble_mac"));
            preferences.putString("temporary_ble_mac", "0");
            preferences.putBoolean("is_syschronization", true);
        }
        // The link is released when a bleHelper was obtained or the connector is still bound.
        if (bleHelper != null || bleManager.bound) {
            Log.i(TAG, "关闭蓝牙连接");
            bleManager.unbind(this);
            bleHelper = null;
        }
        Log.i(TAG, "BLE_PREF_MAC = " + preferences.getString("BleMac"));
    }
}
