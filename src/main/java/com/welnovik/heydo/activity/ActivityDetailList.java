/*
 * Runs the screen that starts connecting a device. Next checks Bluetooth, then location
 * permission, then GPS, and a dialog offers a scan path or a search path. A scanned code is
 * checked against the bound list in CacheStore under "device_all". It is then either confirmed as
 * already bound or connected through BleConnector with a 30-second timeout, and bleCallback moves
 * on to the personal-data screen once the device is ready. The entry value of "BleMac" is kept in
 * "temporary_ble_mac" and written back on confirm, cancel, timeout, device-not-found, and destroy
 * during a connect.
 */
package com.welnovik.heydo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.ImpHelpDialog;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewFrequencyDialog;
import com.znq.zbarcode.CaptureActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailList extends HdBaseTitleActivity {

    private static final String TAG = "ActivityDetailList";
    /**
     * Request code for the scan screen; onActivityResult matches it to route the scanned string.
     */
    private static int scanRequestCode = 5;

    @BindView(R.id.detail_list_btn_next)
    Button detailListBtnNext;
    @BindView(R.id.detail_list_s1)
    LinearLayout detailListS1;
    @BindView(R.id.detail_list_c1)
    LinearLayout detailListC1;
    /**
     * Key-value store this screen reads and writes: "BleMac", "temporary_ble_mac",
     * "temporary_style", "device_type", "device_all" and two boolean flags.
     */
    private CacheStore settings;
    private BleHelper bleHelper;
    private ViewDialogRegister registerDialog;
    /**
     * Created in updateStyleLayout during onCreate, so it is non-null for every later click,
     * callback and onDestroy.
     */
    private BleConnector bleManager;
    /**
     * Set to true when the scan screen is launched, and back to false when the scan brings no
     * valid code.
     */
    private boolean isCapturing = false;
    /**
     * Reused for every screen this activity starts; it only ever holds the most recent intent.
     */
    private Intent intent;

    /**
     * Filled as a side effect of isDeviceBound; onDeviceCaptured reads it right after that call
     * for the already-bound message.
     */
    private String deviceName;
    private SweetAlertDialog sweetAlertDialog;

    /**
     * Shown in mode 8 after a scan and in mode 9 from the search option, both only when
     * "temporary_style" is 1.
     */
    private ImpHelpDialog frequencyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and ButterKnife binding come before super.onCreate, and title is assigned
        // before it, so all are in place when the base class's onCreate runs.
        setContentView(R.layout.activity_detail_list);
        ButterKnife.bind(this);
        title = getString(R.string.new_detail_list_title);
        super.onCreate(savedInstanceState);
        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);
        frequencyDialog = new ImpHelpDialog(this, R.style.MyDialog);
        // Right after this, the entry BleMac is copied into temporary_ble_mac so every later exit
        // path can restore it.
        settings = CacheStore.getInstance(ActivityDetailList.this);
        //初始赋值
        settings.putString("temporary_ble_mac", settings.getString("BleMac"));

        // Listeners are wired before updateStyleLayout, which may start a connect when
        // MainActivity already reports a link.
        setupClickListeners();
        updateStyleLayout();
    }

    private void updateStyleLayout() {
        // Style 0 or 2 shows the S1 section; any other value, such as 1, shows C1.
        if (settings.getInt("temporary_style") == 0 || settings.getInt("temporary_style") == 2) {
            detailListS1.setVisibility(View.VISIBLE);
            detailListC1.setVisibility(View.GONE);
        } else {
            detailListS1.setVisibility(View.GONE);
            detailListC1.setVisibility(View.VISIBLE);
        }
        if (bleManager == null) {
            bleManager = new BleConnector();
        }
        // With a link already up, connecting here only obtains a BleHelper for bleCallback to use;
        // no timeout is started on this path.
        if (MainActivity.blueConnected) {
            bleManager.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleManager.getBleHelper();
                }
            });
        }
    }

    private void setupClickListeners() {
        detailListBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a scan or connect attempt is active, Next only re-shows the connecting
                // dialog instead of running the checks again.
                if (isCapturing) {
                    if (!isActivityDestroyed()) {
                        registerDialog.setDialogTitle(getString(R.string.blueConnecting)).setChooseVisible(false).show();
                    }
                    return;
                }

                checkBluetoothAndLocation();
            }
        });

    }

    private void showConnectWayDialog() {
        // The first option goes through the scanner and the second through search; both branch on
        // "temporary_style" being 1.
        new ViewFrequencyDialog(ActivityDetailList.this, R.style.MyDialog)
                .setOnceText(getString(R.string.test_detail_connect_way1))
                .setOnceListener(new ViewFrequencyDialog.OnFrequencySelectListener() {

                    @Override
                    public void onSelected(ViewFrequencyDialog dialog) {
                        dialog.dismiss();
                        // Style 1 opens the scanner at once; other styles first show a tip and
                        // open it only on confirm. isCapturing is set before starting, so Next
                        // stays blocked until onActivityResult or a failure path resets it.
                        if (settings.getInt("temporary_style") == 1) {
                            isCapturing = true;
                            intent = new Intent(ActivityDetailList.this, CaptureActivity.class);
                            startActivityForResult(intent, scanRequestCode);
                        } else {
                            registerDialog.setDialogTitle(getString(R.string.new_detail_S1_tip)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {

                                @Override
                                public void onClick(ViewDialogRegister dialog) {
                                    isCapturing = true;
                                    intent = new Intent(ActivityDetailList.this, CaptureActivity.class);
                                    startActivityForResult(intent, scanRequestCode);
                                }
                            }).show();
                        }
                    }
                })
                .setWorkdayText(getString(R.string.test_detail_connect_way2))
                .setWorkdayListener(new ViewFrequencyDialog.OnFrequencySelectListener() {

                    @Override
                    public void onSelected(ViewFrequencyDialog dialog) {
                        dialog.dismiss();
                        // Style 1 shows the help dialog in mode 9 instead of opening the device
                        // search screen.
                        if (settings.getInt("temporary_style") == 1) {
                            frequencyDialog.setMode(9);
                            frequencyDialog.show();
                        } else {
                            openSearchDevice();
                        }
                    }
                })
                .show();
    }

    /**
     * Gates the connect flow. With Bluetooth off it ends with a toast, and Next checks again on
     * the next press. Otherwise location permission is checked: a granted one goes straight to
     * handlePermission, and missing ones are requested together under code 36866 and answered in
     * onRequestPermissionsResult.
     */
    public void checkBluetoothAndLocation() {
        //判断蓝牙开关
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toasty.info(ActivityDetailList.this, getString(R.string.new_main_please_open_blue), Toast.LENGTH_LONG, true).show();
            return;
        }

        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // 检查是否需要动态申请权限
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                handlePermission(permission);
            } else {
                mPermissionList.add(permission);
            }
        }

        // Nothing is requested when every permission is already granted.
        if (!mPermissionList.isEmpty()) {
            String[] permissionsApply = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, permissionsApply, 36866);
        }
    }

    /**
     * 处理授权结果
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 36866:
                // An empty result array does nothing. Each granted entry reaches handlePermission
                // by matching index, and denied ones are dropped with no message.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // 授权成功
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            handlePermission(permissions[i]);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理其他权限
     */
    private void handlePermission(String permission) {

        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // Below Android M the GPS check is skipped. With GPS off, the non-cancelable
                // dialog either closes or opens location settings under code 36865, and
                // onActivityResult continues only if GPS is then on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnabled()) {
                    new AlertDialog.Builder(ActivityDetailList.this)
                            .setTitle(R.string.new_main_notifyTitle)
                            .setMessage(R.string.new_main_gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, 36865);
                                        }
                                    }).setCancelable(false).show();
                } else {
                    // Permission granted and GPS on, or an older platform: move on to choosing a
                    // connect way.
                    showConnectWayDialog();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 判断Gps是否可用
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Used by the search option for styles other than 1; this screen is not finished, so it stays
     * on the back stack.
     */
    public void openSearchDevice() {
        intent = new Intent(ActivityDetailList.this, ActivitySerchDevice.class);
        startActivity(intent);

    }

    public void disconnectBle() {
        // Does nothing unless bound; the helper and flag are cleared before unbind, so a repeat
        // call returns early.
        if (bleManager.bound) {
            bleHelper = null;
            bleManager.bound = false;
            bleManager.unbind(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan result carrying extras is parsed; the string under "extra_string" decides
        // whether to go on to onDeviceCaptured.
        if (requestCode == scanRequestCode && data != null && data.getExtras() != null) {
            String result = data.getStringExtra("extra_string");
            Log.i(TAG, "result = " + result);
            if (handleScanResult(result)) {
                onDeviceCaptured();
            } else {
                // A rejected code ends the attempt so Next works again, and the scanned text is
                // shown ahead of the test_detail_not_scan2 message.
                isCapturing = false;
                new ViewDialogRegister(ActivityDetailList.this, R.style.MyDialog).setDialogTitle(result + "," + getString(R.string.test_detail_not_scan2)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {

                    @Override
                    public void onClick(ViewDialogRegister dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if (requestCode == scanRequestCode) {
            // A scanner return without data or without extras also ends the attempt.
            isCapturing = false;
        }
        // Checked apart from the scan branch: on return from location settings the flow goes on
        // only if GPS was turned on; otherwise Next must be pressed again.
        if (requestCode == 36865 && isGpsEnabled()) {
            showConnectWayDialog();
        }

    }

    private void onDeviceCaptured() {
        // The lookup uses the current BleMac and, on a match, fills deviceName, which the message
        // below needs, so it must run first.
        if (isDeviceBound(settings.getString("BleMac"))) {
            new ViewDialogRegister(ActivityDetailList.this, R.style.MyDialog).setDialogTitle(getString(R.string.new_detail_already_bind) + deviceName + getString(R.string.new_detail_already_certain)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {

                @Override
                public void onClick(ViewDialogRegister dialog) {
                    // Confirm writes the entry value back to BleMac, marks the snapshot empty with
                    // "0" and opens MainActivity.
                    dialog.dismiss();
                    //连接绑定设备
                    settings.putString("BleMac", settings.getString("temporary_ble_mac"));
                    settings.putString("temporary_ble_mac", "0");
                    intent = new Intent(ActivityDetailList.this, MainActivity.class);
                    startActivity(intent);
                }
            }).setCancelVisible(true).setCancelListener(new ViewDialogRegister.ClickListener() {

                @Override
                public void onClick(ViewDialogRegister dialog) {
                    // Cancel restores BleMac as confirm does, but stays on this screen: the entry
                    // value is kept for a later exit, and Next offers the ways to connect again.
                    settings.putString("BleMac", settings.getString("temporary_ble_mac"));
                    isCapturing = false;
                    dialog.dismiss();

                }
            }).show();
        } else {
            // An unbound code with style 1 shows help mode 8; any other style connects right away.
            if (settings.getInt("temporary_style") == 1) {
                frequencyDialog.setMode(8);
                frequencyDialog.show();
            }else {
                connectBoundDevice();
            }
        }
    }

    /**
     * 如果绑定的设备不为空，则直接连接设备，否则提示让用户去搜索设备绑定
     */
    public void connectBoundDevice() {
        // Cleared again in onStop, so it is true only between a connect request here and this
        // screen stopping.
        settings.putBoolean("is_activity_detaillist", true);
        // "0" marks no stored device, so only a real address starts a connect. is_syschronization
        // goes false to mark a connect in progress, which onDestroy reads; timeout, not-found and
        // destroy set it back to true.
        if (!"0".equals(settings.getString("BleMac"))) {
            //去同步数据
            settings.putBoolean("is_syschronization", false);
            //先将所有的蓝牙连接断掉
            disconnectBle();
            // Auto-connect is set only after existing links are dropped, and the timeout starts
            // once connect has been issued.
            bleManager.setAutoConnect(true);
            bleManager.connect(ActivityDetailList.this, bleCallback);
            startConnectTimeout();
        } else {
            registerDialog.setDialogTitle(getString(R.string.str_seekcup_bind_tip)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {

                @Override
                public void onClick(ViewDialogRegister dialog) {
                    dialog.dismiss();
                }
            }).show();
        }

    }

    private void startConnectTimeout() {
        // No timer or dialog when a link already exists. The delay of 30000 ms gives the device 30
        // seconds before timeoutRunnable fires.
        if (!MainActivity.blueConnected) {
            Log.i(TAG, "打开一个新的超时");
            bleCallback.postDelayed(timeoutRunnable, 30000L);
            if (!isActivityDestroyed()) {
                registerDialog.setDialogTitle(getString(R.string.blueConnecting)).setChooseVisible(false).show();
            }

        }
    }

    private BleCallback bleCallback = new BleCallback() {
        @Override
        protected void onConnected(boolean answerReady) {
            super.onConnected(answerReady);
            // Moves on only once a helper exists and the device reports ready; device types 1 and
            // 2 first receive the time.
            if (ActivityDetailList.this.bleHelper != null && answerReady) {
                Log.i(TAG, "answerReady");
                if (settings.getInt("device_type") == 1 || settings.getInt("device_type") == 2) {
                    // Local seconds are the epoch seconds plus the zone's raw offset in seconds,
                    // so daylight saving is not added. Example: at UTC+8 the raw offset 28800000
                    // ms adds 28800 s, and the sum is cast to int for syncTime.
                    long nowTime = Calendar.getInstance().getTimeInMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000;
                    ActivityDetailList.this.bleHelper.syncTime((int) nowTime);
                }
                intent = new Intent(ActivityDetailList.this, ActivityPersonData.class);
                startActivity(intent);
            }
        }

        @Override
        protected void onLinkChanged(boolean isLink) {
            // Nothing here runs once isActivityDestroyed reports true, so no dialog is touched
            // then.
            if (!isActivityDestroyed()) {
                // Either way the connecting dialog closes and the pending timeout is cancelled.
                if (!isLink) {//断开连接
                    Log.i(TAG, "!isLink");
                    if (registerDialog.isShowing()) {
                        registerDialog.dismiss();
                    }
                    bleCallback.removeCallbacks(timeoutRunnable);

                } else {
                    Log.i(TAG, "isLink");
                    // On link the helper is refreshed and the global flag is set, so
                    // timeoutRunnable and startConnectTimeout stand down. The command table is
                    // chosen from the style: 0 and 1 map to themselves, and any other value maps
                    // to 2.
                    bleHelper = bleManager.getBleHelper();
                    if (registerDialog.isShowing()) {
                        registerDialog.dismiss();
                    }
                    bleCallback.removeCallbacks(timeoutRunnable);
                    MainActivity.blueConnected = true;
                    if (settings.getInt("temporary_style") == 0) {
                        BleConstant.initCommandTable(0);
                    } else if (settings.getInt("temporary_style") == 1) {
                        BleConstant.initCommandTable(1);
                    } else {
                        BleConstant.initCommandTable(2);
                    }
                }
            }
        }

        @Override
        protected void onConnectTimeout() {
            super.onConnectTimeout();

            Log.i(TAG, "连接超时了");
            // A failed connect ends the attempt as leaving would: the entry cup is put back, and
            // Next offers the ways to connect again.
            isCapturing = false;
            settings.putString("BleMac", settings.getString("temporary_ble_mac"));
            settings.putBoolean("is_syschronization", true);
            // The state reset above runs even in the background; helper disconnect and dialogs
            // happen only while resumed.
            if (resumed) {
                //连接超时
                if (registerDialog.isShowing()) {
                    registerDialog.dismiss();
                }
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }
                //连接失败弹框
                if (settings.getInt("device_type") == 0) {
                    // Device type 0 gets test_detail_connect_fail2; every other type gets
                    // test_detail_connect_fail.
                    registerDialog.setDialogTitle(getString(R.string.test_detail_connect_fail2)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {

                        @Override
                        public void onClick(ViewDialogRegister dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    registerDialog.setDialogTitle(getString(R.string.test_detail_connect_fail)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {

                        @Override
                        public void onClick(ViewDialogRegister dialog) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            }
        }

        @Override
        protected void onDeviceNotFound() {
            super.onDeviceNotFound();
            // Ends the attempt as a timeout would: the entry cup is put back, and Next offers
            // the ways to connect again.
            isCapturing = false;
            settings.putString("BleMac", settings.getString("temporary_ble_mac"));
            settings.putBoolean("is_syschronization", true);
            // Unlike the timeout path, this checks destruction rather than resumed, and its dialog
            // sets no confirm listener.
            if (!isActivityDestroyed()) {
                if (registerDialog.isShowing()) {
                    registerDialog.dismiss();
                }
                registerDialog.setDialogTitle(getString(R.string.test_detail_not_scan)).setChooseVisible(true).show();
                bleCallback.removeCallbacks(timeoutRunnable);
            }
        }

    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecked when it fires, so a link made within the 30 s suppresses the timeout. The
            // event goes to bleCallback as a MSG_CONNECT_TIMEOUT message rather than a direct
            // call.
            if (!MainActivity.blueConnected) {
                ActivityDetailList.this.bleCallback.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
            }

        }
    };

    private boolean isDeviceBound(String address) {
        // "device_all" holds a JSON array of objects with BleMac and device_name, or "0" when
        // there are none. The first exact match wins: for [{"BleMac":"A","device_name":"Kitchen"}]
        // and address "A", deviceName becomes Kitchen and true is returned. Malformed JSON, or an
        // entry lacking a key before any match, is logged and gives false.
        boolean isBound = false;
        try {
            if (!"0".equals(settings.getString("device_all"))) {
                JSONArray array = new JSONArray(settings.getString("device_all"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (address.equals(object.getString("BleMac"))) {
                        deviceName = object.getString("device_name");
                        isBound = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isBound;
    }

    @Override
    protected void onStop(){
        super.onStop();
        settings.putBoolean("is_activity_detaillist", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled first, so the 30 s timer cannot fire after destruction.
        bleCallback.removeCallbacks(timeoutRunnable);
        // Only a destroy during a connect still in progress (isCapturing true and
        // is_syschronization false) undoes it: the global flag goes off, the helper disconnects,
        // BleMac is restored and the snapshot is emptied.
        if (isCapturing) {
            //连接过程中
            if (!settings.getBoolean("is_syschronization")) {
                MainActivity.blueConnected = false;
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }
                Log.i(TAG, "TEMPORARY_BLE_MAC2 = " + settings.getString("temporary_ble_mac"));
                settings.putString("BleMac", settings.getString("temporary_ble_mac"));
                settings.putString("temporary_ble_mac", "0");
                settings.putBoolean("is_syschronization", true);
            }
        }
        // Releases the manager once bound, even before this screen obtained a helper.
        if (bleManager.bound) {
            bleManager.unbind(this);
            bleHelper = null;
        }
        Log.i(TAG, "BLE_PREF_MAC = " + settings.getString("BleMac"));
    }
}
