/*
 * Runs a step-by-step health check of a Bluetooth cup and offers one-tap repair from the result
 * screen. A click starts the chain: Bluetooth connection, then firmware-update check, then a cup
 * status query, then a weight-sensor check, and finally the animated result rows. Each step waits
 * about five seconds by posting to the bleCallback handler, and replies from the cup arrive
 * through the same object's callbacks. The fields checkPhase, cupOk, firmwareSending and
 * pageActive carry the state between these steps. resultCode and ImpHelpDialog modes record which
 * problem dialog is shown, while a Timer drives the fake percentage readout.
 */
package com.welnovik.heydo.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.progress.RoundProgressThread;
import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewDroptRoundProgressBar;
import com.welnovik.heydo.view.ImpHelpDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All check state lives in fields of this activity, and it is changed on the main thread by
 * handler posts, timer posts routed through bleCallback, and Bluetooth callbacks.
 */
public class ActivityImpHelp extends HdBaseTitleActivity {


    private static final String TAG = "ActivityImpHelp";


    /**
     * 检测按钮，了解更多
     */
    private Button startButton;
    /**
     * 气泡介绍
     */
    private TextView helpText;

    private ImageView tipImage;
    /**
     * 开始检测时1-5的圆形旋转动画
     */
    private Animation reverseRotateAnim1;
    private Animation rotateAnim2;
    private Animation reverseRotateAnim3;
    private Animation rotateAnim4;
    private Animation reverseRotateAnim5;

    private ImageView roundImage1;
    private ImageView roundImage2;
    private ImageView roundImage3;
    private ImageView roundImage4;
    private ImageView roundImage5;

    /*
    * 检测中和检测完毕的圆形区域
    * */
    private RelativeLayout startRoundLayout;
    private RelativeLayout endRoundLayout;

    /*
    * 检测完毕后依次显示的结果项
    *
    * */
    private RelativeLayout versionLayout;
    private RelativeLayout cupStateLayout;
    private RelativeLayout bleLayout;
    private RelativeLayout batteryLayout;
    private LinearLayout checkEndLayout;


    /*
    *
    * 蓝牙信号 固件版本 水杯状态 电池电量
    *
    * */
    private TextView bleStateText;
    private TextView versionStateText;
    private TextView cupStateText;
    private TextView batteryStateText;
    /**
     * 固件版本和水杯状态可能值爆红
     *
     */
    private TextView bleRepairText;
    private TextView versionRepairText;
    private TextView cupRepairText;

    /*
    * 各个阶段提示
    * */
    private TextView checkStepText;
    private TextView checkScheduleText;


    /*
    *
    * 蓝牙信号 固件版本 水杯状态 电池电量
    * icon
    * */
    private ImageView bleImage;
    private ImageView versionImage;
    private ImageView cupStateImage;
    private ImageView batteryImage;

    private com.welnovik.heydo.view.ViewDroptRoundProgressBar progressBar;


    private ViewDialogRegister registerDialog;
    private ImpHelpDialog loadingDialog;

    /**
     * Decides whether the start button starts a check or cancels it, until the result screen takes
     * over the button.
     */
    private boolean checking = false;
    /**
     * Only the first timeout increments this, so the second and any later timeouts all take the
     * mode 1 branch in onConnectTimeout.
     */
    private int connectTimeouts = 0;
    private int totalPackets = 0;

    /**
     * 1:连接超时 2:再次连接超时 3:有固件更新 4:手动修复固件 5:升级失败 6:升级成功 7:水杯状态异常 8:重力传感器异常
     */
    private int resultCode = 0;
    /**
     * Battery value from the last status reply, clamped to 0 or more; showCheckResult buckets it
     * at 25 and 60.
     */
    private int batteryLevel;

    /**
     * Once true, the start button switches from start/cancel to recheck or repair.
     */
    private boolean resultShown = false;

    /**
     * Set only when the cup is connected, no update is pending and the cup state is good.
     */
    private boolean canRecheck = false;

    /**
     * True while a firmware file is being streamed; send-progress replies and cancellation paths
     * act only while it is set.
     */
    private boolean firmwareSending = false;

    /**
     * Cleared together with firmwareSending so that late progress replies stop moving the dialog's
     * progress.
     */
    boolean canReportProgress = true;

    /**
     * Last computed upload percentage, kept between replies so a reply with totalPackets of 0
     * reuses the old value.
     */
    int uploadPercent = 0;

    /**
     * Tells showCheckResult whether the other rows were checked at all or must read as not
     * checked.
     */
    private boolean bleConnected = false;

    /**
     * Set by every repair click; nothing in this class sets it back to false, and
     * isManualTriggered exposes it.
     */
    public boolean manualTriggered = false;
    /**
     * Cup health from the latest status reply, which a failed water-volume test or a calibration
     * reply can override.
     */
    private boolean cupOk = false;
    /**
     * Shown percentage; the timer raises it to a floor for each phase and then adds small random
     * steps.
     */
    private int progressPercent = 0;
    /**
     * Water reading from the status reply; the weight-sensor step passes only at 10 or less.
     */
    private int waterVolume = 0;
    /**
     * 0 while connecting, 1 during the firmware check, 2 during the cup status query, 3 during the
     * weight-sensor check.
     */
    private int checkPhase = 0;


    /*
    * handler chaining the result item animations
    * */
    private Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    animateLayoutIn(versionLayout, 1);
                    break;


                case 1:
                    animateLayoutIn(cupStateLayout, 2);
                    break;

                case 2:
                    animateLayoutIn(batteryLayout, 3);
                    break;
            }
        }
    };

    /**
     * Persistent key/value store read for device type, stored URLs, versions and the button-click
     * timestamp.
     */
    private CacheStore prefs;

    /**
     * Redraw thread for the upload progress bar; created per upload in sendFirmware and stopped in
     * onDestroy.
     */
    private RoundProgressThread firmwareProgressAnim;

    private BleHelper bleHelper;
    /**
     * Owns the service binding; bleHelper is obtained from it once a connection exists.
     */
    private BleConnector bleConnector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title are set before super.onCreate runs, so both are in place when the
        // base class sets itself up.
        setContentView(R.layout.activity_activity_imp_help);
        title = getString(R.string.important_help);
        super.onCreate(savedInstanceState);

        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);
        loadingDialog = new ImpHelpDialog(this, R.style.MyDialog);
        prefs = CacheStore.getInstance(this);

        bindViews();

        initAnimations();

        bindClickListeners();

        // The tip is chosen by locale, and its font tags colour the two key conditions after
        // Html.fromHtml parses them.
        String tip = CommonUtils.isChineseLocale(this) ? " 请确保<font color='#0862A8'>水杯空杯平放</font>在桌面上，并且固件为<font color='#0862A8'>最新版本</font>进行检测，否则将影响检测结果"
                : " To ensure accurate results, please<font color='#0862A8'> place the cup upright </font>on a flat surface and<font color='#0862A8'> update to the latest firmware version </font> before testing";

        helpText.setText(Html.fromHtml(tip));

        startEntranceAnimation();

        // 已经连接蓝牙在此监听
        if (null == bleConnector) bleConnector = new BleConnector();
        Log.d(TAG, "onStart is called! bind:" + bleConnector);
        if (MainActivity.blueConnected)
            bleConnector.connect(ActivityImpHelp.this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });
    }

    /**
     * 绑定view
     */
    private void bindViews() {
        tipImage = (ImageView) findViewById(R.id.imp_tip);
        startButton = (Button) findViewById(R.id.imp_help_btn_start);
        helpText = (TextView) findViewById(R.id.imp_help_tv);

        startRoundLayout = (RelativeLayout) findViewById(R.id.round_rl_start);
        endRoundLayout = (RelativeLayout) findViewById(R.id.round_rl_end);

        //End
        checkEndLayout = (LinearLayout) findViewById(R.id.check_end_state);

        bleStateText = (TextView) findViewById(R.id.ble_state_tv);
        bleRepairText = (TextView) findViewById(R.id.ble_repair_tv);
        bleImage = (ImageView) findViewById(R.id.ble_img);

        versionStateText = (TextView) findViewById(R.id.version_state_tv);
        versionRepairText = (TextView) findViewById(R.id.version_repair_tv);
        versionImage = (ImageView) findViewById(R.id.version_img);

        cupStateText = (TextView) findViewById(R.id.cup_state_tv);
        cupRepairText = (TextView) findViewById(R.id.cup_repair_tv);
        cupStateImage = (ImageView) findViewById(R.id.cupstate_img);

        batteryStateText = (TextView) findViewById(R.id.battery_state_tv);
        batteryImage = (ImageView) findViewById(R.id.battery_img);

        checkStepText = (TextView) findViewById(R.id.check_step);
        checkScheduleText = (TextView) findViewById(R.id.check_schedule);

        versionLayout = (RelativeLayout) findViewById(R.id.version_rl);
        cupStateLayout = (RelativeLayout) findViewById(R.id.cup_state_rl);
        bleLayout = (RelativeLayout) findViewById(R.id.ble_rl);
        batteryLayout = (RelativeLayout) findViewById(R.id.battery_rl);

        // Only the version and cup rows get the press effect because only they have click handlers
        // below.
        setPressAlphaEffect(versionLayout);
        setPressAlphaEffect(cupStateLayout);
    }

    /**
     * 绑定相应的点击事件集合
     */
    private void bindClickListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before results are shown the button toggles start and cancel, with a five-second
                // lockout.
                if (!resultShown) {
                    // 增加对检测的限时操作，5秒内不允许连续点击
                    Long lcurrentTime = System.currentTimeMillis();

                    // The timestamp is only written when a check is cancelled, so the lockout
                    // counts from the last cancel. For example, after a cancel at time t, a click
                    // at t+3000 ms shows the toast and a click at t+6000 ms goes through.
                    if (prefs.getLong("ckeckbtntime") == null || prefs.getLong("ckeckbtntime") == 0) {
                        //以前没有点击过检测
                        onCheckClicked(lcurrentTime);
                    } else {
                        if (lcurrentTime - prefs.getLong("ckeckbtntime") > 5000) {
                            onCheckClicked(lcurrentTime);
                        } else {
                            Toast.makeText(ActivityImpHelp.this, getString(R.string.check_cup_tip), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    // 增加对多次检测状态的区分，如果本次不是第一次检测，按钮变为重新检测，若本次检测没有任何异常无需再次检测
                    if (canRecheck) {
                        Log.i(TAG, "重新检测" + canRecheck);
                        restartCheck();
                    } else {
                        // 一键修复，有升级则升级，没有升级但是水杯出错则弹水杯校准
                        Log.i(TAG, "一键修复" + canRecheck);

                        /*
                        * 手动一键修复
                        * 判断1.固件升级
                        * 判断2.水杯校准
                        * */
                        if (isUpdateAvailable()) {
                            manualTriggered = true;
                            resultCode = 4;
                            loadingDialog.setMode(3);
                            loadingDialog.show();
                            return;
                        }

                        if (!cupOk) {
                            manualTriggered = true;
                            startWeightAdjust();
                        }
                    }


                }
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 固件升级分为两种情况:
                 * 1.手动升级，出提示框询问，如果可行则同意升级
                 * 2.自动升级，直接升级
                 * */
                if (!isUpdateAvailable()) {
                    return;
                }

                manualTriggered = true;

                loadingDialog.setMode(3);
                loadingDialog.show();
            }
        });

        cupStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Calibration is only offered while the cup is marked faulty; its outcome arrives
                // in answerAdjustWeight.
                if (!cupOk) {
                    manualTriggered = true;
                    startWeightAdjust();
                }
            }
        });
    }


    /**
     * 启动开始动画
     */
    public void startRoundAnimation() {

        // Starts all five rings together, with alternate layers using the reverse rotation.
        if (reverseRotateAnim1 != null && rotateAnim2 != null && reverseRotateAnim3 != null && rotateAnim4 != null) {
            roundImage5.startAnimation(reverseRotateAnim5);
            roundImage4.startAnimation(rotateAnim4);
            roundImage3.startAnimation(reverseRotateAnim3);
            roundImage2.startAnimation(rotateAnim2);
            roundImage1.startAnimation(reverseRotateAnim1);
        }
    }

    /**
     * 停止开始动画，如果有必要
     */
    public void stopRoundAnimation() {

        // Clearing the animations leaves the rings at their current images; stopCheck resets the
        // images separately.
        if (reverseRotateAnim1 != null && rotateAnim2 != null && reverseRotateAnim3 != null && rotateAnim4 != null) {
            roundImage5.clearAnimation();
            roundImage4.clearAnimation();
            roundImage3.clearAnimation();
            roundImage2.clearAnimation();
            roundImage1.clearAnimation();
        }
    }

    /**
     * 开始动画的初始化
     */
    private void initAnimations() {
        roundImage1 = (ImageView) findViewById(R.id.round_img_1);
        roundImage2 = (ImageView) findViewById(R.id.round_img_2);
        roundImage3 = (ImageView) findViewById(R.id.round_img_3);
        roundImage4 = (ImageView) findViewById(R.id.round_img_4);
        roundImage5 = (ImageView) findViewById(R.id.round_img_5);

        // Each ring gets its own loaded Animation instance, so the rings can run and be cleared
        // independently, and a linear interpolator keeps the spin at constant speed.
        reverseRotateAnim1 = AnimationUtils.loadAnimation(this, R.anim.imp_help_img_rotate_reverse);
        LinearInterpolator lin1 = new LinearInterpolator();
        reverseRotateAnim1.setInterpolator(lin1);

        rotateAnim2 = AnimationUtils.loadAnimation(this, R.anim.imp_help_img_rotate);
        LinearInterpolator lin2 = new LinearInterpolator();
        rotateAnim2.setInterpolator(lin2);

        reverseRotateAnim3 = AnimationUtils.loadAnimation(this, R.anim.imp_help_img_rotate_reverse);
        LinearInterpolator lin3 = new LinearInterpolator();
        reverseRotateAnim3.setInterpolator(lin3);

        rotateAnim4 = AnimationUtils.loadAnimation(this, R.anim.imp_help_img_rotate);
        LinearInterpolator lin4 = new LinearInterpolator();
        rotateAnim4.setInterpolator(lin4);

        reverseRotateAnim5 = AnimationUtils.loadAnimation(this, R.anim.imp_help_img_rotate_reverse);
        LinearInterpolator lin5 = new LinearInterpolator();
        reverseRotateAnim5.setInterpolator(lin5);

    }


    /**
     * 请求打开系统蓝牙
     */
    public boolean requestBluetoothEnable() {
        // Returns true only when a manager and adapter exist and the adapter is enabled. If the
        // adapter is off, it asks the system to enable it with request code 2, and
        // onActivityResult resumes the check. With no manager or adapter it returns false and
        // nothing else happens.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter;
        Log.i(TAG, "openSysBle");
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    return true;
                } else {
                    Log.i(TAG, "请求打开权限");
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
                }
            }
        }
        return false;
    }

    public void resetBleConnection() {
        // Unbinds only when a binding exists and clears the helper first, so later code sees no
        // connection.
        if (bleConnector.bound) {
            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(ActivityImpHelp.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from requestBluetoothEnable.
        if (requestCode == 2) {
            if (registerDialog.dismissable) {
                registerDialog.dismiss();
            }
            // On acceptance the check restarts, and this time the enable test passes; on refusal a
            // dialog with a choice is shown instead.
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "已打开系统蓝牙！");
                startBleCheck();
            } else {
                Log.d(TAG, "未打开系统蓝牙！");
                registerDialog.setDialogTitle(getString(R.string.bleNotEnable)).setChooseVisible(true).show();
            }
        }
    }

    public void startBleCheck() {

        Log.d(TAG, "开始蓝牙检测！");
        checkStepText.setVisibility(View.VISIBLE);

        // A stored BleMac of "0" shows the bind-tip dialog, whose confirm button finishes the
        // activity, and the check stops here.
        if ("0".equals(prefs.getString("BleMac"))) {
            stopProgressTimer();

            registerDialog.setDialogTitle(getString(R.string.str_seekcup_bind_tip)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {
                @Override
                public void onClick(ViewDialogRegister dialog) {
                    finish();
                }
            }).show();


            return;
        }

        // Without a live connection the readout is pinned at 5% and the timer stops, because
        // onConnected restarts it. The code then rebinds with auto-connect and arms the 30-second
        // timeout.
        if (bleHelper == null || !bleHelper.isConnected()) {
            checkScheduleText.setText("5%");
            stopProgressTimer();
            boolean enable = requestBluetoothEnable();

            if (!enable) {
                Log.i(TAG, "系统蓝牙未打开");
                return;
            }
            resetBleConnection();
            bleConnector.setAutoConnect(true);
            bleConnector.connect(this, bleCallback);
            scheduleConnectTimeout();
        } else {
            // Already connected: the progress timer started by the click keeps running, and the
            // firmware step begins after five seconds.
            bleConnected = true;
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleCallback.post(new Runnable() {
                        @Override
                        public void run() {
                            // The inner post re-queues on the same handler, and pageActive is read
                            // when the task finally runs, so a cancel within those five seconds
                            // drops the step.
                            if (!pageActive) return;
                            startFirmwareCheck();
                        }
                    });
                }
            }, 5000);
        }
    }

    private void scheduleConnectTimeout() {
        // Checked both when scheduling and when the 30 seconds end, so a connection made in
        // between sends no timeout message.
        if (!MainActivity.blueConnected) {
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.blueConnected) {
                        return;
                    }
                    bleCallback.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
                }
            }, 30000);
        }
    }

    public void startFirmwareCheck() {
        Log.d(TAG, "开始水杯固件检测！");
        // Phase 1 makes the progress timer jump to at least 25%.
        checkPhase = 1;
        checkStepText.setText(getString(R.string.help_imp_end_is_update));
        bleCallback.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleCallback.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!pageActive) return;

                        // Device type 0, 1 or anything else picks which download-finished flag
                        // counts; an update is reported only if one is available and its package
                        // is already downloaded.
                        if (prefs.getInt("device_type") == 0) {
                            dispatchUpdateCheck(isUpdateAvailable() && prefs.getBoolean("lastUpdateDownLoadFin"));
                        } else if (prefs.getInt("device_type") == 1) {
                            dispatchUpdateCheck(isUpdateAvailable() && prefs.getBoolean("lastUpdateDownLoadFinC1"));
                        } else {
                            dispatchUpdateCheck(isUpdateAvailable() && prefs.getBoolean("lastUpdateDownLoadFinS1S"));
                        }
                    }
                });
            }
        }, 5000);
    }

    private void dispatchUpdateCheck(boolean hasUpdate) {
        // No usable update moves straight to the cup status query.
        if (!hasUpdate) {
            checkCupState();
            return;
        }

        // With an update ready the check pauses: the timer and rings stop, and the dialog opens in
        // mode 3 with resultCode 3.
        stopProgressTimer();
        resultCode = 3;
        loadingDialog.setMode(2);
        loadingDialog.show();
        stopRoundAnimation();
    }

    /**
     * 发送升级文件
     */
    public void sendFirmware(com.welnovik.heydo.view.ViewDroptRoundProgressBar progressBar) {
        String lastUpdateUrl = "";
        // Keeps the bar so the progress thread can redraw it as replies come in.
        this.progressBar = progressBar;
        firmwareProgressAnim = new RoundProgressThread(progressBar, 0);
        firmwareProgressAnim.setMinStep(1);
        firmwareProgressAnim.requestDraw();
        lastUpdateUrl = prefs.getString("lastUpdateUrl");
        String lastUpdateUrlC1 = prefs.getString("lastUpdateUrlC1");
        String lastUpdateUrlS1S = prefs.getString("lastUpdateUrlS1S");
        String[] urls = null;
        if (prefs.getInt("device_type") == 0) {
            urls = lastUpdateUrl.split("/");
        } else if (prefs.getInt("device_type") == 1) {
            urls = lastUpdateUrlC1.split("/");
        } else {
            urls = lastUpdateUrlS1S.split("/");
        }

        if (urls == null) return;

        // The file name is the last path segment of the stored URL, for example ".../fw.bin"
        // becomes "fw.bin", and it is looked up in the app directory.
        String fileName = urls[urls.length - 1];

        File file = new File(AppStorage.getAppDir(), fileName);

        FileInputStream fis = null;
        try {

            fis = new FileInputStream(file);
            int lenght = fis.available();
            // Packet count is the file size divided by the chunk size for the device type, rounded
            // up. For example, 2500 bytes on type 0 gives 2500 / 1024 = 2 with a remainder, so 3
            // packets. Type 1 uses 192-byte chunks and other types use 512.
            if (prefs.getInt("device_type") == 0) {
                totalPackets = lenght % 1024 == 0 ? lenght / 1024 : (lenght / 1024) + 1;
            } else if (prefs.getInt("device_type") == 1) {
                totalPackets = lenght % 192 == 0 ? lenght / 192 : (lenght / 192) + 1;
            } else {
                totalPackets = lenght % 512 == 0 ? lenght / 512 : (lenght / 512) + 1;
            }

            // The expression reduces to 100 for any packet count, so the bar is scaled in percent.
            progressBar.setMax((totalPackets + (100 - totalPackets)));

            byte[] buffer = new byte[lenght];
            // The whole file is read into one buffer and handed to the helper in a single call;
            // the helper then reports progress through answerSendFile.
            if (fis.read(buffer, 0, lenght) != -1) {
                if (bleHelper != null) {
                    firmwareSending = true;
                    canReportProgress = true;
                    progressBar.setProgress(0.0f);
                    // Types 0 and 2 share one start address, and type 1 uses the other.
                    if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
                        bleHelper.sendFile(0x370000, buffer, prefs.getInt("device_type"));
                    } else {
                        bleHelper.sendFile(0x40000, buffer, prefs.getInt("device_type"));
                    }

                } else {
                    Toast.makeText(this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file shows the upgrade-failed dialog; the finally block
            // still closes the stream.
            e.printStackTrace();
            showUpgradeFailed();
        } catch (IOException e) {
            e.printStackTrace();
            showUpgradeFailed();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


    }

    private void showUpgradeFailed() {
        // The current dialog is dismissed first so it can be shown again in mode 4 with resultCode
        // 5.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        resultCode = 5;
        loadingDialog.setMode(4);
        loadingDialog.show();
    }

    @Override
    public void onBackKeyPressed() {
        Log.d("tipCancel", "点击取消调用");
        // Back closes the progress dialog and, if an upload is running, stops progress handling
        // and cancels the helper's transfer.
        dismissProgressDialog();
        if (firmwareSending) {
            firmwareSending = false;
            canReportProgress = false;
            if (bleHelper != null)
                bleHelper.cancelFileSend();
        }
    }

    /**
     * Only clears the flags; callers cancel the helper's transfer themselves.
     */
    public void stopFirmwareSend() {
        firmwareSending = false;
        canReportProgress = false;
    }

    public void checkCupState() {
        Log.i(TAG, "检测水杯状态");
        // Phase 2 raises the progress floor to 50%, and answerStatus acts on the reply only while
        // this phase is set.
        checkPhase = 2;
        checkStepText.setText(getString(R.string.check_cup_state));
        bleCallback.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleCallback.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!pageActive) return;
                        // With no helper the query is never sent, and the check waits here with no
                        // timeout of its own.
                        if (bleHelper != null)
                            bleHelper.queryStatus(prefs.getInt("device_type"));
                    }
                });
            }
        }, 5000);
    }

    public void checkWeightSensor() {
        Log.i(TAG, "检测重力传感器状态");
        // Phase 3 raises the progress floor to 75%.
        checkPhase = 3;
        checkStepText.setText(getString(R.string.check_cup_gravity));
        bleCallback.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleCallback.post(new Runnable() {
                    @Override
                    public void run() {
                        // Also requires the activity to be resumed, so a check running in the
                        // background stops at this step.
                        if (!resumed || !pageActive) return;

                        // Passes only with a good cup and at most 10 units of water. For example,
                        // a water reading of 15 marks the cup bad and shows dialog mode 7 with
                        // resultCode 8 two seconds later.
                        boolean isCupOk = cupOk && waterVolume <= 10;
                        if (isCupOk) {
                            showCheckResult();
                        } else {
                            cupOk = false;
                            Log.i(TAG, "检测重力传感器状态--->水杯状态不正确");

                            // 延时弹出校准提示框
                            bleCallback.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bleCallback.post(new Runnable() {
                                        @Override
                                        public void run() {


                                            if (loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }

                                            resultCode = 8;
                                            loadingDialog.setMode(7);
                                            loadingDialog.show();
                                            stopRoundAnimation();
                                            return;


                                        }
                                    });
                                }
                            }, 2000);
                        }

                    }
                });
            }
        }, 5000);
    }

    public void startWeightAdjust() {
        // Does nothing when not connected; a successful reply refreshes the result screen through
        // answerAdjustWeight.
        if (bleHelper != null && bleHelper.isConnected())
            bleHelper.adjustWeight(prefs.getInt("device_type"));
    }


    public void showCheckResult() {
        // All rows are hidden first so the staged animation can reveal them one by one, starting
        // with the Bluetooth row.
        stopProgressTimer();
        bleLayout.setVisibility(View.GONE);
        versionLayout.setVisibility(View.GONE);
        cupStateLayout.setVisibility(View.GONE);
        batteryLayout.setVisibility(View.GONE);
        checkStepText.setVisibility(View.GONE);
        checkScheduleText.setVisibility(View.GONE);
        resultShown = true;
        stopRoundAnimation();

        animateLayoutIn(bleLayout, 0);

        startRoundLayout.setVisibility(View.GONE);
        helpText.setVisibility(View.GONE);
        tipImage.setVisibility(View.GONE);

        endRoundLayout.setVisibility(View.VISIBLE);
        checkEndLayout.setVisibility(View.VISIBLE);
        // Without a connection every other row reads as not checked, and the button is hidden so
        // neither recheck nor repair is offered.
        if (!bleConnected) {
            bleStateText.setText(getString(R.string.help_imp_end_bluetooth_bad));
            startButton.setVisibility(View.GONE);
            versionStateText.setText(getString(R.string.help_imp_end_no_check));
            cupStateText.setText(getString(R.string.help_imp_end_no_check));
            batteryStateText.setText(getString(R.string.help_imp_end_no_check));
        } else {
            // 根据水杯电量显示
            if (batteryLevel < 25) {
                Log.i(TAG, " changeUi battery = " + batteryLevel);
                batteryStateText.setText(getString(R.string.help_imp_end_battery_low));
            }
            if (batteryLevel >= 25 && batteryLevel < 60) {
                batteryStateText.setText(getString(R.string.help_imp_end_battery_normal));
            }
            if (batteryLevel >= 60) {
                batteryStateText.setText(getString(R.string.help_imp_end_battery_high));
            }
            // The version row shows the newer version string from the device type's key whenever
            // an update is pending.
            if (isUpdateAvailable()) {
                String newVersion = null;
                if (prefs.getInt("device_type") == 0) {
                    newVersion = prefs.getString("newHeydoSoftVersion");
                } else if (prefs.getInt("device_type") == 1) {
                    newVersion = prefs.getString("newHeydoSoftVersionC1");
                } else {
                    newVersion = prefs.getString("newHeydoSoftVersionS1S");
                }

                Log.i(TAG, "newVersion =" + newVersion);
                versionStateText.setText(newVersion);
                versionRepairText.setVisibility(View.VISIBLE);
                startButton.setText(getString(R.string.help_imp_end_repair));
            } else {
                versionStateText.setText(getString(R.string.help_imp_end_version_normal));
                versionRepairText.setVisibility(View.GONE);
            }

            if (!cupOk) {
                cupStateText.setText(getString(R.string.help_imp_end_bluetooth_bad));
                cupRepairText.setVisibility(View.VISIBLE);
                startButton.setText(getString(R.string.help_imp_end_repair));
            } else {
                cupStateText.setText(getString(R.string.help_imp_end_bluetooth_good));
                cupRepairText.setVisibility(View.GONE);
            }
        }

        // Runs last so that a fully healthy result overrides any repair label with recheck.
        if (bleConnected && !isUpdateAvailable() && cupOk) {
            canRecheck = true;
            startButton.setText(getString(R.string.help_imp_end_re_check));
        }
    }

    public void restartCheck() {
        // checking is not touched here and is still true from the first click, so the next button
        // press cancels, which matches the cancel label set below.
        resultShown = false;
        canRecheck = false;
        checkPhase = 0;
        progressPercent = 0;
        waterVolume = 0;
        startRoundLayout.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        tipImage.setVisibility(View.VISIBLE);
        checkScheduleText.setVisibility(View.VISIBLE);

        endRoundLayout.setVisibility(View.GONE);
        checkEndLayout.setVisibility(View.GONE);
        startButton.setText(getString(R.string.important_help_cancel));
        checkStepText.setText(getString(R.string.help_imp_end_connecting));
        startRoundAnimation();
        startProgressTimer();
        startBleCheck();
    }


    /*
    * 检测结果项依次进入的动画
    * */
    public void animateLayoutIn(RelativeLayout layout, final int step) {
        // The row is made visible while the slide starts, and when it ends the next step is posted
        // for any step up to 2.
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.imp_help_end_translate);
        layout.startAnimation(translate);
        layout.setVisibility(View.VISIBLE);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (step <= 2) {
                    stepHandler.obtainMessage(step).sendToTarget();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private int nonNegative(int voltage) {
        // Clamps negative readings to 0; for example, -3 becomes 0.
        return voltage < 0 ? 0 : voltage;
    }

    public boolean isManualTriggered() {
        return manualTriggered;
    }

    public boolean isCupOk() {
        return cupOk;
    }


    // 蓝牙连接监听
    private BleCallback bleCallback = new BleCallback() {
        // Becomes true when onLinkChanged sees a live link; after that, onConnected ignores
        // further connection events, so the check is not started a second time.
        boolean connectedOnce = false;

        @Override
        protected void onConnected(boolean isResponseTimeOut) {
            super.onConnected(isResponseTimeOut);
            // Needs a helper already set by onLinkChanged or the connect listener; without one,
            // this event starts nothing.
            if (bleHelper == null || connectedOnce) return;

            MainActivity.blueConnected = true;
            startProgressTimer();//开始检测进度
            startFirmwareCheck();//开始固件检测
            bleConnected = true;
        }

        @Override
        protected void onConnectTimeout() {
            super.onConnectTimeout();
            // Timeouts are ignored while the activity is not resumed.
            if (resumed) {
                Log.i(TAG, "连接超时了");
                // The first timeout shows mode 0 with resultCode 1 and stops the timer; a later
                // timeout shows mode 1 with resultCode 2.
                if (connectTimeouts == 0) {
                    resultCode = 1;
                    stopProgressTimer();
                    loadingDialog.setMode(0);
                    loadingDialog.show();
                    connectTimeouts++;
                    stopRoundAnimation();
                } else if (connectTimeouts == 1) {
                    resultCode = 2;
                    loadingDialog.setMode(1);
                    loadingDialog.show();
                    stopRoundAnimation();
                }
            }
        }

        @Override
        protected void onLinkChanged(boolean isLink) {
            if (isActivityDestroyed()) return;

            // On link loss a running upload is aborted and its dialog closed, the app-wide flag is
            // cleared, and the helper is disconnected.
            if (!isLink) {
                Log.i(TAG, "isLink = false");
                if (firmwareSending) {
                    stopFirmwareSend();
                    if (bleHelper != null)
                        bleHelper.cancelFileSend();

                    //升级异常，提示框消失
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                MainActivity.blueConnected = false;

                if (bleHelper != null)
                    bleHelper.disconnect();

                return;
            }

            // On link up the helper is fetched again, and if it reports connected, the firmware
            // step begins.
            bleHelper = bleConnector.getBleHelper();
            connectedOnce = bleHelper != null && bleHelper.isConnected();
            if (connectedOnce) {
                MainActivity.blueConnected = true;
                startFirmwareCheck();
                bleConnected = true;
            }
        }

        /*
        * 水杯当前状态返回
        * */
        @Override
        protected void answerStatus(BleProtocol.StatusMessage statusMessage) {
            super.answerStatus(statusMessage);
            Log.i(TAG, "answerMsgCurStatus1");

            //首先进行电池电量的判定
            JSONObject jsonObject = statusMessage.toJson();
            try {
                // Uses the keys powerVolum and WaterVolum; if parsing fails, the previous battery
                // and water values stay.
                batteryLevel = nonNegative(jsonObject.getInt("powerVolum"));
                waterVolume = nonNegative(jsonObject.getInt("WaterVolum"));
                Log.i(TAG, "水杯电量 = " + batteryLevel);
                Log.i(TAG, "盛水量 = " + waterVolume);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Type 0 relies on cupState alone; other types also need weightCalibrationFlag above
            // -5, so -4 passes and -5 fails.
            if (prefs.getInt("device_type") == 0) {
                cupOk = statusMessage.cupState;
            } else {
                Log.i(TAG, "重量校准标志 = " + statusMessage.weightCalibrationFlag);
                Log.i(TAG, "cupStateBoolean = " + statusMessage.cupState);
                if (statusMessage.weightCalibrationFlag > -5 && statusMessage.cupState) {
                    cupOk = true;
                } else {
                    cupOk = false;
                }
            }

            // Status replies outside phase 2 only update the fields; in phase 2 a good cup moves
            // on to the weight check, and a bad one shows mode 6 with resultCode 7.
            if (checkPhase == 2) {
                // 检测水杯
                if (cupOk) {
                    checkWeightSensor();
                } else {
                    if (resumed) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        resultCode = 7;
                        stopProgressTimer();
                        loadingDialog.setMode(6);
                        loadingDialog.show();
                        stopRoundAnimation();
                    }
                }
            }
        }

        /*升级结果*/
        @Override
        protected void answerUpdateHeydo(BleProtocol.UpdateHeydoAnswer updateHeydoAnswer) {
            if (isActivityDestroyed()) return;
            // Any reply ends the send, so later progress replies are ignored.
            firmwareSending = false;
            canReportProgress = false;
            if (updateHeydoAnswer.isSuccess) {

                // Only type 0 handles success here: it stores the new version and shows the
                // success dialog, mode 5 with resultCode 6, after 57 seconds. For other types a
                // success reply only clears the sending flags.
                if (prefs.getInt("device_type") == 0) {
                    // 记录新的固件版本
                    prefs.putString("heydoSoftVersion", prefs.getString("newHeydoSoftVersion"));
                    bleCallback.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleCallback.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!pageActive) return;
                                    if (isFinishing()) return;
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    resultCode = 6;
                                    loadingDialog.setMode(5);
                                    loadingDialog.show();
                                }
                            });
                        }
                    }, 57000);
                }
            } else {
                //升级异常，提示框消失
                stopFirmwareSend();
                // On failure the transfer is cancelled, and when resumed the failure dialog is
                // shown in mode 4 with resultCode 5.
                if (bleHelper != null)
                    bleHelper.cancelFileSend();
                if (resumed) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    resultCode = 5;
                    loadingDialog.setMode(4);
                    loadingDialog.show();
                }
            }


        }

        /*返回升级包发送进度*/
        @Override
        protected void answerSendFile(BleProtocol.SendFileAnswer sendFileAnswer) {
            if (isActivityDestroyed()) return;
            Log.d(TAG, "answerSendFile--obj.packageNum=" + sendFileAnswer.packageNum + "发送文件进度-" + sendFileAnswer.toString());
            // Only replies with index 0x32 during an upload count as send progress.
            if (firmwareSending && sendFileAnswer.index == 0x32) {
                int num = sendFileAnswer.packageNum;
                // Packet numbers count from 0, so totalPackets - 1 marks the last packet, and the
                // update command is sent then.
                if (num == (totalPackets - 1)) {
                    Log.i("finish", "完成了");
                    if (bleHelper != null)
                        bleHelper.sendUpdateCommand(prefs.getInt("device_type"));
                    else {
                        if (resumed) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            resultCode = 5;
                            loadingDialog.setMode(4);
                            loadingDialog.show();
                        }
                    }
                } else if (canReportProgress) {
                    // Progress is packets sent over total, plus 3, capped at 98. For example, 40
                    // of 120 gives 33, shown as 36; 118 of 120 gives 98 + 3 = 101, shown as 98.
                    if (totalPackets > 0) {
                        uploadPercent = (int) (((num * 1.0f / totalPackets) * 100));
                    }

                    if (uploadPercent + 3 > 98) {
                        loadingDialog.setProgress(98);
                    } else {
                        loadingDialog.setProgress(uploadPercent + 3);
                    }

                    loadingDialog.setProgress(Math.min(uploadPercent + 3, 98));
                    firmwareProgressAnim.requestDraw();
                }
            }
        }

        /*发送升级命令失败*/
        @Override
        protected void answerSendFail(BleErrorPacket errorPacket) {
            if (isActivityDestroyed()) return;
            Log.d(TAG, "answerSendFail--发送命令失败-" + errorPacket.toString());
            if (firmwareSending) {
                // Only an error packet whose bytes 9 and 10 equal 0x30 and 0x01 ends the upload;
                // other send failures are ignored here.
                if (errorPacket.getBytes()[9] != 0x30 || errorPacket.getBytes()[10] != 0x01) return;
                stopFirmwareSend();
                if (bleHelper != null)
                    bleHelper.cancelFileSend();

                //升级异常，提示框消失
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                resultCode = 5;
                loadingDialog.setMode(4);
                loadingDialog.show();
            }
        }

        /*重力传感器校准结果*/
        @Override
        protected void answerAdjustWeight(BleMessage bleMessage) {
            super.answerAdjustWeight(bleMessage);
            Log.d("answerAdjustWeight", "answerAdjustWeight msg:" + bleMessage);
            // A failed reply does nothing. On success, a zero at data[2] for type 0, or at data[0]
            // for other types, marks the cup good, and the result screen is refreshed either way.
            if (bleMessage.isSuccess) {
                if (prefs.getInt("device_type") == 0) {
                    if (bleMessage.data[2] == 0) {
                        cupOk = true;
                    }
                    showCheckResult();
                } else {
                    if (bleMessage.data[0] == 0) {
                        cupOk = true;
                    }
                    showCheckResult();
                }
            }
        }
    };


    /**
     * 开始检测点击
     */
    private void onCheckClicked(long curTime) {
        // Starting sets pageActive back to true, so delayed steps that a cancel had disabled run
        // again.
        if (!checking) {
            roundImage1.setImageResource(R.mipmap.help_start_icon_round_1);
            roundImage2.setImageResource(R.mipmap.help_icon_pbar_n);
            startButton.setText(getString(R.string.important_help_cancel));

            startRoundAnimation();

            checking = true;
            pageActive = true;
            checkPhase = 0;
            progressPercent = 0;
            checkScheduleText.setVisibility(View.VISIBLE);
            startProgressTimer();
            startBleCheck();
        } else {
            // 结束检测
            // 取消升级发送（重置和取消动画放在stopCheck方法中）
            if (firmwareSending && bleHelper != null) {
                bleHelper.cancelFileSend();
            }
            stopCheck();

            prefs.putLong("ckeckbtntime", curTime);
        }
    }

    /**
     * Cleared by stopCheck; every delayed step checks it when it runs and does nothing while it is
     * false.
     */
    private boolean pageActive = true;


    /**
     * Resets the screen and flags only; the Bluetooth connection stays up.
     */
    public void stopCheck() {
        stopProgressTimer();

        roundImage1.setImageResource(R.mipmap.help_start_icon_round_1);
        roundImage2.setImageResource(R.mipmap.help_pic_round_n);
        startButton.setText(getString(R.string.important_help_start));
        pageActive = false;
        // 停止开始动画，但是初始化图片没改变
        stopRoundAnimation();
        checking = false;
        checkPhase = 0;
        progressPercent = 0;
        checkStepText.setText(getString(R.string.help_imp_end_connecting));
        checkStepText.setVisibility(View.GONE);
        checkScheduleText.setVisibility(View.GONE);

    }

    public void startProgressTimer() {
        // Creates a timer only when none exists, so repeated calls never stack timers.
        if (progressTimer == null) {
            progressTimer = new Timer();
            //从0-100%加载动画
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread posts to bleCallback, so the TextView is updated on the
                    // thread that owns the handler.
                    bleCallback.post(new Runnable() {
                        @Override
                        public void run() {
                            // 根据不同阶段动画接着上一次的停留点走
                            if (checkPhase == 1 && progressPercent < 25) {
                                progressPercent = 25;
                            } else if (checkPhase == 2 && progressPercent < 50) {
                                progressPercent = 50;
                            } else if (checkPhase == 3 && progressPercent < 75) {
                                progressPercent = 75;
                            }

                            // Math.random() * 3 + 1 lies in [1, 4), so each tick adds 1 to 3.
                            int tmpProgress = (int) (Math.random() * (3) + 1);
                            progressPercent = progressPercent + tmpProgress;
                            // The value keeps growing past 100, but the text stops updating there.
                            if (progressPercent <= 100)
                                checkScheduleText.setText(progressPercent + "%");
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Null when stopped; stopProgressTimer sets it to null because a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer progressTimer;

    public void stopProgressTimer() {
        Log.d(TAG, "disconnect is called!");
        if (progressTimer != null) {
            // Cancel and null together let startProgressTimer create a fresh timer later.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopProgressTimer();

        // The redraw thread exists only after an upload has been started.
        if (firmwareProgressAnim != null) firmwareProgressAnim.stopDrawing();

        // Cancelling the transfer and closing the register dialog only run when a helper was
        // obtained; a binding without a helper is still released.
        if (bleHelper != null) {
            if (firmwareSending) bleHelper.cancelFileSend();

            bleConnector.unbind(ActivityImpHelp.this);
            bleHelper = null;

            if (registerDialog.isShowing()) registerDialog.dismiss();
        } else {
            resetBleConnection();
        }
    }

    protected void startEntranceAnimation() {
        // Uses the ViewAnimator library: the ring area slides down from above, and the button,
        // text and tip slide up from below, all fading in over one second in dp units.
        com.github.florent37.viewanimator.ViewAnimator
                .animate(new View[]{startRoundLayout})
                .dp().translationY(new float[]{-1000, 0}).alpha(0, 1)
                .andAnimate(new View[]{startButton, helpText, tipImage})
                .dp().translationY(new float[]{1000, 0}).alpha(0, 1)
                .accelerate().interpolator(new AccelerateDecelerateInterpolator())
                .duration(1000)
                .start();
    }

}
