/*
 * Drives a step-by-step hardware check of a connected Bluetooth LE device and shows each result in
 * its own row, revealing rows as the check advances. Once a link is up, either onConnected or
 * onLinkChanged starts the chain: a hardware-version read, whose answer triggers a
 * software-version request, whose answer starts a timed light sequence that hands off to a timed
 * voice sequence. The record, tilt and alarm steps then advance on button presses and device
 * replies, with tiltIndex choosing the tilt row and an alarm row written to the a09 table before
 * each sync. Timed steps are posted on bleCallback, which also receives the device replies. Most
 * steps check bleHelper, which stays null until a connect listener or onLinkChanged fills it and
 * is cleared again by resetBle.
 */
package com.welnovik.heydo.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ActivityTest extends HdBaseTitleActivity {

    private static final String TAG = "ActivityTest";

    /**
     * Every view field below is filled by ButterKnife.bind in onCreate, so none may be touched
     * before that call.
     */
    @BindView(R.id.test_btn_color)
    Button testBtnColor;
    @BindView(R.id.test_ll_color)
    LinearLayout testLlColor;
    @BindView(R.id.test_btn_record)
    Button testBtnRecord;
    @BindView(R.id.test_ll_record)
    LinearLayout testLlRecord;
    @BindView(R.id.test_btn_alrm)
    Button testBtnAlrm;
    @BindView(R.id.test_ll_alrm)
    LinearLayout testLlAlrm;
    @BindView(R.id.test_btn_tilt1)
    Button testBtnTilt1;
    @BindView(R.id.test_btn_tilt2)
    Button testBtnTilt2;
    @BindView(R.id.test_btn_tilt3)
    Button testBtnTilt3;
    @BindView(R.id.test_ll_tilt)
    LinearLayout testLlTilt;
    @BindView(R.id.test_btn_voice)
    Button testBtnVoice;
    @BindView(R.id.test_ll_voice)
    LinearLayout testLlVoice;
    @BindView(R.id.test_txt_color)
    TextView testTxtColor;
    @BindView(R.id.test_txt_voice)
    TextView testTxtVoice;
    @BindView(R.id.test_txt_water)
    TextView testTxtWater;
    @BindView(R.id.test_txt_time)
    TextView testTxtTime;
    @BindView(R.id.test_connect_ble1)
    Button testConnectBle1;
    @BindView(R.id.test_txt_hardware)
    TextView testTxtHardware;
    @BindView(R.id.test_ll_hardware)
    LinearLayout testLlHardware;
    @BindView(R.id.test_txt_software)
    TextView testTxtSoftware;
    @BindView(R.id.test_ll_software)
    LinearLayout testLlSoftware;
    @BindView(R.id.test_txt_tilt1)
    TextView testTxtTilt1;
    @BindView(R.id.test_txt_tilt2)
    TextView testTxtTilt2;
    @BindView(R.id.test_txt_tilt3)
    TextView testTxtTilt3;
    @BindView(R.id.test_ll_tile1)
    LinearLayout testLlTile1;
    @BindView(R.id.test_ll_tile2)
    LinearLayout testLlTile2;
    @BindView(R.id.test_ll_tile3)
    LinearLayout testLlTile3;

    /**
     * Set to 3 only by the third light step of runColorTest and read only in onLightResult.
     */
    int testStep;
    /**
     * Chooses the tilt row the next status reply fills: 1 and 2 fill those rows, and any other
     * value, including the starting 0, fills row three and starts the alarm step.
     */
    int tiltIndex;
    /**
     * Starting at -1 means the first drink record always clears the 5 s throttle in answerDrinkRecord.
     */
    long lastWaterTime = -1L;

    /**
     * Null until a connect listener or onLinkChanged takes it from bleConnector; resetBle clears
     * it, and every button and most timed steps do nothing while it is null.
     */
    private BleHelper bleHelper;
    /**
     * One shared dialog for the connecting, bind-tip and Bluetooth-off prompts; the
     * connect-timeout and link-lost notices build their own dialogs but dismiss this one first.
     */
    private ViewDialogRegister dialog;

    private CacheStore prefs;
    private ThreeBounce spinner;
    /**
     * Sent by the connect button with request code 3; onActivityResult handles its reply whatever
     * the result code.
     */
    private Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

    private BleConnector bleConnector;


    /**
     * Layout, view bindings and title are all set before the base onCreate runs; BLE setup and
     * listeners come after because they use the bound views and prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        title = getString(R.string.test_title);
        super.onCreate(savedInstanceState);
        dialog = new ViewDialogRegister(this,R.style.MyDialog);
        prefs = CacheStore.getInstance(this);
        initBleAndSpinner();
        setupButtonListeners();
    }

    /**
     * Binds to the BLE service at once only if the main screen already reports a link; otherwise
     * bleHelper stays null until the connect button path runs.
     */
    private void initBleAndSpinner() {
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }

        if (MainActivity.blueConnected) {
            bleConnector.connect(ActivityTest.this, bleCallback,
                    new BleConnector.ConnectListener() {
                        @Override
                        public void onConnected() {
                            bleHelper = bleConnector.getBleHelper();
                        }
                    });
        }

        spinner = new ThreeBounce();
        // TextView.setCompoundDrawables draws a drawable at its existing bounds, so without these
        // the spinner would not appear beside the color and voice texts.
        spinner.setBounds(0, 0, 100, 100);
        spinner.setColor(getResources().getColor(R.color.black));
    }

    private void setupButtonListeners() {
        testConnectBle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the a09 table that saveAlarm writes to, then asks the system to enable
                // Bluetooth; request code 3 routes the reply to the reconnect branch in
                // onActivityResult.
                DatabaseManager.getInstance(ActivityTest.this).delete("a09",null,null);
                startActivityForResult(enableIntent, 3);
            }
        });

        testBtnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    runColorTest();
                }
            }
        });

        testBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    runVoiceTest();
                }
            }
        });

        testBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    // The stored device type is passed unchanged to the query; the reply arrives
                    // in answerDrinkRecord, which fills the water and time rows.
                    int model = prefs.getInt("device_type");
                    bleHelper.queryLatestRecord(model);
                }
            }
        });

        testBtnTilt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    // All three tilt buttons send the same requestStatus(1). Only tiltIndex, set
                    // first, decides which row answerStatus writes the reply into.
                    tiltIndex = 1;
                    bleHelper.queryStatus(1);
                }
            }
        });

        testBtnTilt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    tiltIndex = 2;
                    bleHelper.queryStatus(1);
                }
            }
        });

        testBtnTilt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    tiltIndex = 3;
                    bleHelper.queryStatus(1);
                }
            }
        });

        testBtnAlrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    // The alarm row is written first so it exists before syncAlarms runs.
                    saveAlarm();
                    bleHelper.syncAlarms(ActivityTest.this, 1);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the shared spinner while hidden; pending timed steps still run, and their final
        // step stops it again.
        spinner.stop();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending light and voice steps and the 30 s timeout check posted on
        // bleCallback, so none of them runs against a destroyed screen.
        bleCallback.removeCallbacksAndMessages(null);
        resetBle();
        super.onDestroy();
    }

    /**
     * Does nothing unless bleConnector reports a binding. bleHelper is cleared before unbinding so
     * timed steps that check it stop sending commands; connectBle also calls this before every new
     * connect.
     */
    public void resetBle() {
        if (bleConnector.bound) {
            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 comes from the connect button. If Bluetooth is still off, checkBluetoothEnabled
        // has just launched its own request with code 2, so this branch stops and that reply
        // carries the flow on.
        if (requestCode == 3) {
            boolean enabled = checkBluetoothEnabled();
            if (!enabled) {
                return;
            }

            // Any old link is dropped before connectBle binds a new one.
            if (bleHelper != null) {
                bleHelper.disconnect();
            }
            Log.i(TAG, "onActivityResult");
            connectBle();
        }

        // Code 2 is the request raised inside checkBluetoothEnabled; only RESULT_OK goes on to
        // connect, and any other result shows the Bluetooth-off prompt.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "已打开系统蓝牙！");
                connectBle();
            }
            else {
                Log.d(TAG, "未打开系统蓝牙！");
                dialog.setDialogTitle(getString(R.string.bleNotEnable))
                        .setChooseVisible(true)
                        .show();
            }
        }
    }

    /**
     * Returns true only when an adapter exists and is on. When it is off, this also starts the
     * system enable request with code 2, so a false result can be followed by onActivityResult;
     * with no manager or adapter it just returns false.
     */
    public boolean checkBluetoothEnabled() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        Log.i(TAG, "openSysBle");
        if (bluetoothManager != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    Log.i(TAG, "请求打开权限");
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 2);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public void connectBle() {
        String mac = prefs.getString("BleMac");
        boolean enabled = checkBluetoothEnabled();
        if (!enabled) {
            Log.i(TAG, "系统蓝牙未打开");
        }
        else {
            // A stored address of "0" leads to the bind prompt instead of a connect attempt.
            if (!"0".equals(mac)) {
                // This two-argument connect has no listener, so bleHelper is filled only when
                // onLinkChanged reports a link.
                resetBle();
                bleConnector.setAutoConnect(true);
                bleConnector.connect(this, bleCallback);
                // Also arms the 30 s timeout check.
                showConnecting();
            }
            else {
                dialog.setDialogTitle(getString(R.string.str_seekcup_bind_tip))
                        .setChooseVisible(true)
                        .show();
            }
        }
    }

    /**
     * Receives link events and device replies, and also serves as the queue for this screen's
     * delayed steps through postDelayed.
     */
    private BleCallback bleCallback = new BleCallback() {
        // Set only in onLinkChanged. While it is true, onConnected skips the startup steps.
        boolean bleReady = false;

        @Override
        protected void onConnected(boolean isAnswer) {
            super.onConnected(isAnswer);
            // The startup steps run here only when onLinkChanged found a helper that was not yet
            // connected; if onLinkChanged already saw it ready, it ran them itself, without the
            // time sync.
            if (bleHelper != null && !bleReady) {
                Log.i(TAG, "answerReady");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                MainActivity.blueConnected = true;
                BleConstant.initCommandTable(1);
                // local time in seconds
                int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000
                        + TimeZone.getDefault().getRawOffset() / 1000);
                // Example: with a raw offset of +8 h (28,800,000 ms) and a clock of 1,000,000,000
                // s UTC, the device gets 1,000,028,800. The raw offset leaves out daylight saving,
                // so in summer the value trails local wall time by the DST shift.
                bleHelper.syncTime(timestamp);
                // Starts the chain. The hardware-version reply leads to the software version, and
                // that reply leads to the light and voice sequences.
                showHardwareTest();
            }
        }

        @Override
        protected void onConnectTimeout() {
            super.onConnectTimeout();
            Log.i(TAG, "连接超时了");
            // Acts only while resumed. It closes the connecting dialog, drops the link and offers
            // a retry, whose confirm button calls connectBle.
            if (resumed) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }
                new ViewDialogRegister(ActivityTest.this, R.style.MyDialog)
                        .setDialogTitle(getString(R.string.test_ble_connect_fail))
                        .setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(final ViewDialogRegister dialog) {
                                dialog.dismiss();
                                connectBle();
                            }
                        }).show();
            }
        }

        @Override
        protected void onLinkChanged(boolean isLink) {
            // Ignored once the activity is destroyed, since both branches show dialogs or touch
            // views.
            if (!isActivityDestroyed()) {
                if (!isLink) {
                    Log.i(TAG, "!isLink");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Clearing the shared flag means a still-pending 30 s check from
                    // showConnecting will send a timeout.
                    MainActivity.blueConnected = false;
                    new ViewDialogRegister(ActivityTest.this, R.style.MyDialog)
                            .setDialogTitle(getString(R.string.test_ble_connect_dis))
                            .setChooseVisible(true)
                            .setCertainListener(new ViewDialogRegister.ClickListener() {
                                @Override
                                public void onClick(final ViewDialogRegister dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                    if (bleHelper != null) {
                        bleHelper.disconnect();
                    }
                }
                else {
                    Log.i(TAG, "isLink");
                    // bleReady is set only here. Once it is true, later onConnected calls skip
                    // their startup steps; a link that is not yet ready leaves those steps to
                    // onConnected, which also syncs the time.
                    bleHelper = bleConnector.getBleHelper();
                    bleReady = bleHelper != null && bleHelper.isConnected();
                    Log.i(TAG, "bleIsReady = " + bleReady);
                    if (bleReady) {
                        Log.i(TAG, "bleIsReady --->isLink");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        MainActivity.blueConnected = true;
                        BleConstant.initCommandTable(1);
                        showHardwareTest();
                    }
                }
            }
        }

        @Override
        protected void onBaseMessage(BleMessage bleMessage) {
            super.onBaseMessage(bleMessage);
            // Each base message re-runs the hardware step, issuing another version read that walks
            // the chain again through answerHardVersion.
            showHardwareTest();
        }

        @Override
        protected void answerHardVersion(BleProtocol.HardVersionMessage message) {
            super.answerHardVersion(message);
            testTxtHardware.setText(message.version);
            showSoftwareTest();
        }

        @Override
        protected void onSoftVersion(BleProtocol.SoftVersionMessage message) {
            super.onSoftVersion(message);
            // A failed reply keeps the previous text but still moves on to the light test.
            if (message.isSuccess) {
                testTxtSoftware.setText(message.version);
            }
            runColorTest();
        }

        @Override
        protected void onLightResult(BleMessage message) {
            super.onLightResult(message);
            if (message.data[0] == 0 && testStep == 3) {
            }
        }

        @Override
        protected void answerDrinkRecord(BleProtocol.DrinkRecord drinkRecord) {
            if (!isActivityDestroyed()) {
                long curTime = System.currentTimeMillis();
                // lastWaterTime is updated before the record is checked, so an invalid record also
                // opens a 5 s window. Example: an invalid record at 0 s and a valid one at 3 s
                // give 3000 ms, not over 5000, so the valid one is dropped; one at 6 s would be
                // shown.
                if (curTime - lastWaterTime > 5 * 1000) {
                    lastWaterTime = curTime;
                    // Accepts only records flagged valid, with a non-negative time and a record
                    // number from 0 to 8192 inclusive; a record that fails this neither fills the
                    // rows nor reveals the tilt row.
                    if (drinkRecord.valid && drinkRecord.time >= 0 && drinkRecord.recordNum <= 8192 && drinkRecord.recordNum >= 0) {
                        testTxtWater.setText(drinkRecord.water+ "ml");
                        testTxtTime.setText(CommonUtils.formatDateTime(drinkRecord.time));
                        showTiltTest();
                    }
                }
            }
        }

        @Override
        protected void answerStatus(BleProtocol.StatusMessage message) {
            if (!isActivityDestroyed()) {
                if (tiltIndex == 1) {
                    testTxtTilt1.setText(message.tilt+"°");
                    testLlTile2.setVisibility(View.VISIBLE);
                } else if (tiltIndex == 2) {
                    testTxtTilt2.setText(message.tilt+"°");
                    testLlTile3.setVisibility(View.VISIBLE);
                } else {
                    testTxtTilt3.setText(message.tilt+"°");
                    showAlarmTest();
                }
                Log.i(TAG, "cupTilt = " + message.tilt);
            }
        }
    };

    /**
     * A successful connect does not cancel this check. It reads blueConnected when it fires 30 s
     * later and sends the timeout only then; for example, after a connect at 10 s the flag is true
     * at 30 s and nothing happens.
     */
    private void showConnecting() {
        bleCallback.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MainActivity.blueConnected) {
                    bleCallback.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
                }
            }
        },30 * 1000);
        dialog.setDialogTitle(getString(R.string.blueConnecting))
                .setChooseVisible(false)
                .show();
    }

    private void stopBleWork() {
        if (bleHelper != null) {
            bleHelper.stopWork();
        }
    }

    /**
     * Without a helper the chain stops here, because no version read is sent and no answer can
     * move it on.
     */
    private void showHardwareTest() {
        if (bleHelper != null) {
            testLlHardware.setVisibility(View.VISIBLE);
            bleHelper.readHardwareVersion();
        }
    }

    private void showSoftwareTest() {
        if (bleHelper != null) {
            testLlSoftware.setVisibility(View.VISIBLE);
            bleHelper.requestSoftVersion(1);
        }
    }

    /**
     * Sends three light commands at 0, 3 s and 6 s. At 11 s it clears the spinner, reveals the
     * button and hands off to the voice test; calling it again while running posts a second set on
     * top of the first.
     */
    private void runColorTest() {
        if (bleHelper != null) {
            testLlColor.setVisibility(View.VISIBLE);
            // The color and voice rows share one spinner drawable, so the final step of either row
            // also halts the other's animation.
            testTxtColor.setCompoundDrawables(null, null, spinner, null);
            spinner.start();
            bleHelper.setLightColor(-127,0,0,50,2);

            // The later steps check bleHelper again because resetBle may have cleared it in the
            // meantime.
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.setLightColor(0,-127,0,50,2);
                    }
                }
            }, 3000);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    testStep = 3;
                    if (bleHelper != null) {
                        bleHelper.setLightColor(0,0,-127,50,2);
                    }
                }
            }, 6000);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This step has no helper check; runVoiceTest checks for itself, so after a
                    // reset only this row's spinner and button change.
                    testTxtColor.setCompoundDrawables(null, null, null, null);
                    spinner.stop();
                    testBtnColor.setVisibility(View.VISIBLE);
                    runVoiceTest();
                }
            }, 11000);
        }
    }

    /**
     * Plays voices 1 to 11, voice n at 3000 × (n − 1) ms, so voice 11 goes at 30 s. At 33 s the
     * spinner is cleared, the button is shown and the record row is revealed.
     */
    private void runVoiceTest() {
        if (bleHelper != null) {
            testLlVoice.setVisibility(View.VISIBLE);
            testTxtVoice.setCompoundDrawables(null, null, spinner, null);
            spinner.start();
            bleHelper.playVoice(1);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(2);
                    }
                }
            }, 3000);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(3);
                    }
                }
            }, 3000 * 2);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(4);
                    }
                }
            }, 3000 * 3);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(5);
                    }
                }
            }, 3000 * 4);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(6);
                    }
                }
            }, 3000 * 5);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(7);
                    }
                }
            }, 3000 * 6);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(8);
                    }
                }
            }, 3000 * 7);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(9);
                    }
                }
            }, 3000 * 8);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(10);
                    }
                }
            }, 3000 * 9);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleHelper != null) {
                        bleHelper.playVoice(11);
                    }
                }
            }, 3000 * 10);
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    testTxtVoice.setCompoundDrawables(null, null, null, null);
                    spinner.stop();
                    testBtnVoice.setVisibility(View.VISIBLE);
                    showRecordTest();
                }
            }, 3000 * 11);
        }
    }

    /**
     * Only reveals the row; the record step waits for the record button, whose reply reaches
     * answerDrinkRecord.
     */
    private void showRecordTest() {
        testLlRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Only reveals the row; from here the tilt buttons and answerStatus drive the steps.
     */
    private void showTiltTest() {
        testLlTilt.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from the last tilt branch in answerStatus. It writes and syncs an alarm without a button
     * press.
     */
    private void showAlarmTest() {
        testLlAlrm.setVisibility(View.VISIBLE);
        saveAlarm();
        bleHelper.syncAlarms(ActivityTest.this, 1);
    }

    /**
     * Builds one alarm row with fixed column values and inserts it into a09. Each call inserts
     * another row, and the connect button's delete is the only removal on this screen.
     */
    private void saveAlarm() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("a0901",0);
        contentValues.put("a0902",1);
        contentValues.put("a0903",1);
        contentValues.put("a0906",0);
        contentValues.put("a0907",0);
        contentValues.put("a0908",0);
        contentValues.put("a0909",0);
        contentValues.put("a0910",0);
        contentValues.put("a0905",0);
        contentValues.put("a0911",0);
        // alarm one minute from now, in local seconds
        contentValues.put("a0912",(int) ((new Date().getTime() + 60 * 1000) / 1000 + TimeZone.getDefault().getRawOffset() / 1000));

        // The a0912 value worked through: at 1,000,000,000,000 ms UTC with a raw offset of +1 h,
        // (1,000,000,000,000 + 60,000) / 1000 = 1,000,000,060, plus 3,600 gives 1,000,003,660 s.
        DatabaseManager.getInstance(this).insert("a09", contentValues);
    }
}
