/*
 * Runs the sync step of adding a cup: the user picks temperature and volume units, a name and a
 * group, and a tap on the sync button starts a chain of Bluetooth commands. Device answers arrive
 * in the BleCallback timeoutHandler, and each answer triggers the next command. The chain opens
 * with a firmware version request. Depending on the cached temporary_style and that version, it
 * then sends temperature and volume unit commands or one combined display-mode command before the
 * drink goal. If an answer reports that the accessory is missing, the screen sends accessory.bin
 * and repeats the unit step recorded in sendStep. A 20 second timer covers the whole sync and a 30
 * second timer covers connecting, and both are posted on timeoutHandler; a failure disconnects and
 * routes the next tap through Bluetooth, permission and GPS checks to reconnect, while a
 * successful goal answer saves the result, broadcasts the change and opens the water-drink screen.
 */
package com.welnovik.heydo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.ApiRequests;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import es.dmoral.toasty.Toasty;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备流程：
 * 1.连接
 * 2.获取水杯版本号
 * 3.设置单位（附件不存在时先发送配件文件到水杯）
 * 4.发送饮水目标
 * 5.保存设置并通知同步成功
 */
public class ActivityCupSetting extends HdBaseTitleActivity {

    private static final String TAG = "ActivityCupSetting";
    /**
     * Bound by ButterKnife.bind in onCreate, like every view field below. This hint is shown when
     * sync is tapped with an empty name and hidden once a temporary name has been stored.
     */
    @BindView(R.id.cup_setting_tv_cup_name_no)
    TextView cupSettingTvCupNameNo;
    @BindView(R.id.cup_setting_tv_cup_name)
    TextView cupSettingTvCupName;
    @BindView(R.id.cup_setting_tv_grouping)
    TextView cupSettingTvGrouping;
    @BindView(R.id.cup_setting_tv_centigrade)
    TextView cupSettingTvCentigrade;
    @BindView(R.id.cup_setting_tv_fahrenheit)
    TextView cupSettingTvFahrenheit;
    @BindView(R.id.cup_setting_tv_milliliter)
    TextView cupSettingTvMilliliter;
    @BindView(R.id.cup_setting_tv_ounce)
    TextView cupSettingTvOunce;
    @BindView(R.id.cup_setting_txt)
    TextView cupSettingTxt;
    @BindView(R.id.cup_setting_rl)
    RelativeLayout cupSettingRl;
    @BindView(R.id.cup_setting_rl_cup_name)
    RelativeLayout cupSettingRlCupName;
    @BindView(R.id.cup_setting_rl_grouping)
    RelativeLayout cupSettingRlGrouping;
    @BindView(R.id.cup_setting_rl_temp)
    RelativeLayout cupSettingRlTemp;
    @BindView(R.id.cup_setting_view_temp)
    View cupSettingViewTemp;

    /**
     * One dialog is reused for the connecting notice, connection errors, timeouts and sync
     * failures; each use sets its title and choose visibility again before show.
     */
    private ViewDialogRegister dialog;
    /**
     * Unit choices read only when the sync runs. They are stored in CacheStore as 0 for centigrade
     * or milliliter and 1 otherwise, but sent to the cup as 1 or 2 by setTemperatureStyle and
     * setWeightStyle.
     */
    private boolean centigrade = true;
    private boolean milliliter = true;
    private Intent intent;
    private CacheStore settings;
    private ThreeBounce progressDrawable;
    /**
     * Goal passed in the intent extra "drinkGoal", 0 when the extra is absent; it is sent to the
     * cup with a mode that depends on the cup style and stored as actDrinkGoal on success.
     */
    private int drinkGoal;
    private String bleMac;
    /**
     * Null until a connection hands one over through onLinkChanged or the onStart listener;
     * onSyncFailed, disconnectBle and onDestroy set it back to null.
     */
    private BleHelper bleHelper;
    /**
     * Created lazily in onStart, so it exists before any click handler or callback can use it.
     */
    private BleConnector bleConnector;
    /**
     * 同步出错步骤
     * 0 - 未出错
     * 1 - 设置摄氏华氏时错误
     * 2 - 设置毫升盎司时错误
     */
    private int sendStep = 0;
    /**
     * Once set by onSyncFailed, sync taps go to requestLocationPermission instead of startSync; a
     * successful reconnect then reaches startSync through onConnected.
     */
    private boolean syncFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set, views are bound and title is assigned before super.onCreate runs.
        setContentView(R.layout.activity_cup_setting);
        ButterKnife.bind(this);
        title = getString(R.string.new_cup_setting_title);
        super.onCreate(savedInstanceState);

        //初始化数据
        settings = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);

        // Each new visit resets the group to the first default group and the name to the sentinel
        // "0", which updateUi treats as "not chosen".
        settings.putString("device_group", getString(R.string.new_group_1));
        settings.putString("temporary_device_name", "0");

        bleMac = settings.getString("BleMac");
        //获取从上一个页面传递过来的数据
        drinkGoal = getIntent().getIntExtra("drinkGoal", 0);
        initDrawable();
        bindClickListeners();
        applyRipple();
    }

    /**
     * 更新UI
     */
    private void updateUi() {
        // 对上次或者选择的群组进行界面更新
        if (!"0".equals(settings.getString("device_group"))) {
            // The string "0" is the unset marker for both keys, so only a real choice replaces the
            // label text.
            cupSettingTvGrouping.setText(settings.getString("device_group"));
        }
        if (!"0".equals(settings.getString("temporary_device_name"))) {
            cupSettingTvCupNameNo.setVisibility(View.GONE);
            cupSettingTvCupName.setText(settings.getString("temporary_device_name"));
        }
        // Style 1 cups hide the temperature row and its divider; any other style value shows them.
        if (settings.getInt("temporary_style") == 1) {
            cupSettingRlTemp.setVisibility(View.GONE);
            cupSettingViewTemp.setVisibility(View.GONE);
        } else {
            //其他水杯显示温度开关
            cupSettingRlTemp.setVisibility(View.VISIBLE);
            cupSettingViewTemp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化同步按钮旋转动画
     */
    public void initDrawable() {
        progressDrawable = new ThreeBounce();
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the spinner would not appear on the button.
        progressDrawable.setBounds(0, 0, 100, 100);
        progressDrawable.setColor(getResources().getColor(R.color.new_droplet_nail));
    }

    /**
     * 根据同步状态重绘同步按钮
     *
     * @param isSyncing 是否正在同步
     */
    public void setSyncing(boolean isSyncing) {
        if (isSyncing) {
            cupSettingTxt.setText(getString(R.string.new_cup_setting_syncing));
            cupSettingTxt.setTextColor(getResources().getColor(R.color.new_droplet_nail));
            // The spinner sits at the right of the label during a sync and is removed, and its
            // animation stopped, when the sync ends.
            cupSettingTxt.setCompoundDrawables(null, null, progressDrawable, null);
            progressDrawable.start();
        } else {
            cupSettingTxt.setText(getString(R.string.new_cup_setting_sync_re));
            cupSettingTxt.setTextColor(getResources().getColor(R.color.white));
            cupSettingTxt.setCompoundDrawables(null, null, null, null);
            progressDrawable.stop();
        }
    }

    /**
     * 绑定点击事件监听器
     */
    private void bindClickListeners() {
        // 设置摄氏度
        cupSettingTvCentigrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cupSettingTvCentigrade.setTextColor(getResources().getColor(R.color.new_main_color));
                cupSettingTvCentigrade.setBackgroundResource(R.mipmap.temperature_btn_centigrade_s);
                cupSettingTvFahrenheit.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                cupSettingTvFahrenheit.setBackgroundResource(R.mipmap.temperature_btn_fahrenheit_n);
                // Only the flag matters to the protocol; the colors and backgrounds just mirror
                // the selection.
                centigrade = true;
            }
        });
        // 华氏度
        cupSettingTvFahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cupSettingTvCentigrade.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                cupSettingTvCentigrade.setBackgroundResource(R.mipmap.temperature_btn_centigrade_n);
                cupSettingTvFahrenheit.setTextColor(getResources().getColor(R.color.new_main_color));
                cupSettingTvFahrenheit.setBackgroundResource(R.mipmap.temperature_btn_fahrenheit_s);
                centigrade = false;
            }
        });
        // 毫升
        cupSettingTvMilliliter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cupSettingTvMilliliter.setTextColor(getResources().getColor(R.color.new_main_color));
                // The volume buttons reuse the temperature button images for their selected and
                // unselected looks.
                cupSettingTvMilliliter.setBackgroundResource(R.mipmap.temperature_btn_centigrade_s);
                cupSettingTvOunce.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                cupSettingTvOunce.setBackgroundResource(R.mipmap.temperature_btn_fahrenheit_n);
                milliliter = true;
            }
        });
        // 盎司
        cupSettingTvOunce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cupSettingTvOunce.setTextColor(getResources().getColor(R.color.new_main_color));
                cupSettingTvOunce.setBackgroundResource(R.mipmap.temperature_btn_centigrade_s);
                cupSettingTvMilliliter.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                cupSettingTvMilliliter.setBackgroundResource(R.mipmap.temperature_btn_fahrenheit_n);
                milliliter = false;
            }
        });
        // 点击设置昵称
        cupSettingRlCupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ActivityCupSetting.this, ActivityDeviceName.class);
                intent.putExtra("oldString", cupSettingTvCupName.getText().toString());
                startActivity(intent);
            }
        });
        // 点击设置群组
        cupSettingRlGrouping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ActivityCupSetting.this, ActivityGroup.class);
                intent.putExtra("group", cupSettingTvGrouping.getText().toString());
                startActivity(intent);
            }
        });
        // 同步按钮
        cupSettingRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  没有选择昵称
                if ("".equals(cupSettingTvCupName.getText().toString())) {
                    // An empty name blocks both the sync and the reconnect path, so nothing is
                    // sent to the cup.
                    cupSettingTvCupNameNo.setVisibility(View.VISIBLE);
                } else if (syncFailed) {
                    // 如果同步失败，就用断开蓝牙并重新连接
                    requestLocationPermission();
                }else {
                    // 开始同步
                    startSync();
                }
            }
        });
    }

    /**
     * 开始同步流程
     */
    private void startSync() {
        // Style 1 cups never receive unit commands in this flow (onSoftVersion goes straight to
        // the drink goal), so their unit choices are stored locally here before the chain starts.
        if (settings.getInt("temporary_style") == 1) {
            settings.putInt("unit_temperature_choose", centigrade ? 0 : 1);
            settings.putInt("unit_weight_choose", milliliter ? 0 : 1);
        }
        // A sync needs a live connection; without one the flow fails at once, which also sets
        // syncFailed so the next tap reconnects.
        if (bleHelper != null && bleHelper.isConnected()) {
            setSyncing(true);
            // The 20 second timer is armed before the first command, so every later step shares
            // the same deadline until onDrinkGoalAnswer or onSyncFailed removes it.
            scheduleTimeout();
            Log.i(TAG, "cupSettingTvCupName.length = " + cupSettingTvCupName.getText().toString().getBytes().length);
            // The first command of the chain; its answer arrives in onSoftVersion.
            bleHelper.requestSoftVersion(settings.getInt("temporary_style"));
        } else {
            onSyncFailed();
        }
    }

    /**
     * 同步失败反应
     */
    private void onSyncFailed() {
        // The sync timer is removed first, so a failure already handled here is not reported a
        // second time by the timeout.
        timeoutHandler.removeCallbacks(syncTimeoutRunnable);
        setSyncing(false);
        syncFailed = true;
        // Unbinding and dropping the helper leaves startSync unable to run again without a
        // reconnect, which is why syncFailed switches the button to the reconnect path.
        if (bleHelper != null) {
            bleConnector.unbind(this);
            bleHelper.disconnect();
            bleHelper = null;
        }
        // The shared dialog is shown with its choose buttons visible to report the failure.
        dialog.setDialogTitle(getString(R.string.new_cup_setting_sync_failed)).setChooseVisible(true).show();
    }

    /**
     * 设置同步超时
     */
    private void scheduleTimeout() {
        // Removing any pending copy first keeps at most one sync timeout queued, so a restarted
        // sync gets a fresh 20 seconds.
        timeoutHandler.removeCallbacks(syncTimeoutRunnable);
        timeoutHandler.postDelayed(syncTimeoutRunnable, 20000);
    }

    private final Runnable syncTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A timeout that fires while the screen is not resumed is ignored, so no failure
            // dialog is shown behind another screen.
            if (isResumed()) {
                onSyncFailed();
            }
        }
    };

    /**
     * 挂载蓝牙回调接口
     */
    private BleCallback timeoutHandler = new BleCallback() {

        //蓝牙连接结果
        @Override
        protected void onConnected(boolean succeed) {
            // timeoutHandler is both the Bluetooth callback and the Handler that queues both
            // timeout runnables, so its callbacks and timers share one queue.
            super.onConnected(succeed);
            // Only continues when a helper has already been set; a failed connection result does
            // nothing here.
            if (bleHelper != null) {
                if (succeed) {
                    Log.i(TAG, "answerReady");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // After a reconnect, the sync starts straight away without a second tap.
                    startSync();
                }
            }
        }

        //蓝牙连接超时
        @Override
        protected void onConnectTimeout() {
            super.onConnectTimeout();
            Log.i(TAG, "连接超时了");
            // Uses the base class's resumed flag, so a connect timeout while the screen is hidden
            // only logs.
            if (resumed) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }
                // This dialog has no listener set here; the retry listener attached in
                // onLinkChanged applies only if the dialog keeps it.
                dialog.setDialogTitle(getString(R.string.outTime)).setChooseVisible(true).show();
            }
        }

        //连接状态改变回调
        @Override
        protected void onLinkChanged(boolean isLink) {
            if (!isDestroyed()) {
                if (!isLink) {
                    Log.i(TAG, "!isLink");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A dropped link cancels the pending 30 second connect timer so it cannot also
                    // fire.
                    timeoutHandler.removeCallbacks(timeoutRunnable);//关闭定时器
                    // MainActivity.blueConnected is a static flag shared with other screens;
                    // onStart and startTimeout read it to decide whether to rebind or to time the
                    // connection.
                    MainActivity.blueConnected = false;
                    dialog.setDialogTitle(getString(R.string.connect_error)).setChooseVisible(true)
                            .setCertainListener(new ViewDialogRegister.ClickListener() {
                                @Override
                                public void onClick(ViewDialogRegister dialog) {
                                    // Confirming the error dialog starts a new connection with the
                                    // same callback and a fresh 30 second timer.
                                    connectBle();
                                }
                            }).show();
                } else {
                    Log.i(TAG, "isLink");
                    // The helper is taken from the connector only once the link is up, which is
                    // what lets onConnected and startSync continue.
                    bleHelper = bleConnector.getBleHelper();
                    Log.i(TAG, "bleIsReady --->isLink");
                    timeoutHandler.removeCallbacks(timeoutRunnable);//连接成功，关闭定时器
                    MainActivity.blueConnected = true;

                    // Style 0 loads command table 0, style 1 loads table 1, and any other value
                    // loads table 2, so later commands are built for the cup type.
                    if (settings.getInt("temporary_style") == 0) {
                        BleConstant.initCommandTable(0);
                    } else if (settings.getInt("temporary_style")== 1) {
                        BleConstant.initCommandTable(1);
                    } else {
                        BleConstant.initCommandTable(2);
                    }
                }
            }
        }

        // 在发送完文件（不升级，在发送配件文件时会根据回调对同步流程处理）
        @Override
        protected void answerSendFile(BleProtocol.SendFileAnswer answer) {
            super.answerSendFile(answer);
            Log.d(TAG, "answerSendFile--obj.packageNum=" + answer.packageNum + "发送文件进度-" + answer.toString());
            if (!isDestroyed()) {
                // Only answers whose index equals 50 continue the upload; any other index is
                // treated as a failed upload and ends the sync.
                if (answer.index == 50) {
                    //发送固件成功
                    if (answer.packageNum == packetCount - 1) {
                        if (bleHelper != null) {
                            Log.i(TAG, "文件是否发送成功 = " + answer.isSuccess);
                            // sendStep records which unit command hit the missing accessory, so
                            // the same command is sent again once the file is on the cup; with
                            // sendStep 0 nothing is resent.
                            if (sendStep == 1) {
                                bleHelper.setTemperatureStyle(centigrade ? 1 : 2);
                            } else if (sendStep == 2) {
                                bleHelper.setWeightStyle(milliliter ? 1 : 2);
                            }
                        } else {
                            dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                                    .setChooseVisible(true).show();
                        }
                    }
                } else {
                    //发送固件失败
                    onSyncFailed();
                }
            }
        }

        //获取水杯固件版本指令
        @Override
        protected void onSoftVersion(BleProtocol.SoftVersionMessage msg) {
            super.onSoftVersion(msg);
            Log.i(TAG, "answerCupSoftVersion--获取软件版本成功--version=" + msg.version);
            // On a failed version request a fixed fallback version string is stored, so the
            // version check below still has a value to read.
            if (msg.isSuccess) {
                settings.putString("heydoSoftVersion", msg.version);
            } else {
                settings.putString("heydoSoftVersion", "00000000001");
            }
            Log.i(TAG, "drinkGoal = " + drinkGoal);
            if (settings.getInt("temporary_style") == 0) {
                // Style 0 cups that pass the version check go through the temperature, volume and
                // goal chain; cups below it skip the unit commands and get the goal with mode 0 at
                // once.
                if (isVersionAtLeast(28)) {
                    if (centigrade) {
                        bleHelper.setTemperatureStyle(1);
                    } else {
                        bleHelper.setTemperatureStyle(2);
                    }
                } else {
                    bleHelper.setDrinkGoal(drinkGoal, 0);//发送饮水目标
                    saveDrinkGoal(drinkGoal);
                }
            } else if (settings.getInt("temporary_style") == 1) {
                // Style 1 units were already stored in startSync, so only the goal is sent, with
                // mode 1.
                bleHelper.setDrinkGoal(drinkGoal, 1);//发送饮水目标
                saveDrinkGoal(drinkGoal);
            } else {
                // Every other style sets both units in one display-mode command, using 0 for
                // centigrade or milliliter and 1 otherwise; its answer arrives in onUnitMessage.
                bleHelper.setDisplayMode(0, centigrade ? 0 : 1, milliliter ? 0 : 1, 0, 2);
            }
        }

        //水杯单位指令回调
        @Override
        protected void onUnitMessage(BleMessage msg) {
            super.onUnitMessage(msg);
            // Only a zero status continues. Any other value has no branch, so the sync ends only
            // when the 20 second timeout fires.
            if (msg.data[0] == 0) {
                //S1-S温度单位和水量单位
                Log.i(TAG, "S1-S温度单位和水量单位");
                settings.putInt("unit_temperature_choose", centigrade ? 0 : 1);
                settings.putInt("unit_weight_choose", milliliter ? 0 : 1);
                // The goal is sent with mode 2 for these cups, and its answer arrives in
                // onDrinkGoalAnswer.
                bleHelper.setDrinkGoal(drinkGoal, 2);//发送饮水目标
                saveDrinkGoal(drinkGoal);
            }
        }

        //温度格式指令回调
        @Override
        protected void onTemperatureStyleAnswer(BleMessage msg) {
            super.onTemperatureStyleAnswer(msg);
            Log.d(TAG, "answerTemperatureStyle msg:" + msg);
            // Status 0 means the temperature unit was set, so the chain moves on to the volume
            // unit.
            if (msg.data[0] == 0) {
                Log.i(TAG, "温度格式设置成功");
                settings.putInt("unit_temperature_choose", centigrade ? 0 : 1);
                bleHelper.setWeightStyle(milliliter ? 1 : 2);
            } else if (msg.data[0] == 0x0f) {
                Log.i(TAG, "温度格式设置失败，附件不存在");
                sendStep = 1;
                loadAccessoryFile();
            } else {
                Log.i(TAG, "温度格式设置失败");
                onSyncFailed();
            }
        }

        //水量格式指令回调
        @Override
        protected void onWeightStyleAnswer(BleMessage msg) {
            super.onWeightStyleAnswer(msg);
            Log.d(TAG, "answerWeightStyle msg:" + msg);
            // Success sends the goal with mode 0, the mode used for style 0 cups, which are the
            // only ones to reach this chain in the shown flow.
            if (msg.data[0] == 0) {
                Log.i(TAG, "水量设置成功");
                settings.putInt("unit_weight_choose", milliliter ? 0 : 1);
                bleHelper.setDrinkGoal(drinkGoal, 0);//发送饮水目标
                saveDrinkGoal(drinkGoal);
            } else if (msg.data[0] == 0x0f) {
                Log.i(TAG, "水量格式设置失败，附件不存在");
                sendStep = 2;
                loadAccessoryFile();
            } else {
                Log.i(TAG, "水量格式设置失败");
                onSyncFailed();
            }
        }

        //杯子名字指令
        @Override
        protected void onRenameAnswer(BleMessage msg) {
            super.onRenameAnswer(msg);
            Log.i(TAG, "answerMsgRename = " + msg.data[0]);
            // Answers 0 and 1 both restart the chain with a version request; other values do
            // nothing here.
            if (msg.data[0] == 0 || msg.data[0] == 1) {
                bleHelper.requestSoftVersion(settings.getInt("temporary_style"));
            }
        }

        //饮水目标指令
        @Override
        protected void onDrinkGoalAnswer(BleMessage msg) {
            super.onDrinkGoalAnswer(msg);
            Log.d(TAG, "message:" + msg);
            Log.d(TAG, "message.data[0]" + msg.data[0]);
            byte dataByte;
            // Style 0 cups put the status in the third byte of the goal answer, and the other
            // styles put it in the first.
            if (settings.getInt("temporary_style") == 0) {
                dataByte = msg.data[2];
            } else {
                dataByte = msg.data[0];
            }
            // A zero status completes the sync, so the 20 second timer is removed before anything
            // else.
            if (dataByte == 0) {
                timeoutHandler.removeCallbacks(syncTimeoutRunnable);
                settings.putInt("actDrinkGoal", drinkGoal);

                // The cup style commands read temporary_style, so they must be sent before
                // saveSyncResult resets it to 0; style 0 sends no cup style.
                if (settings.getInt("temporary_style") == 2) {
                    bleHelper.setCupStyle(0, 0, 0, 8, settings.getInt("temporary_style"));
                    bleHelper.sendCommand(0x1d);
                } else if (settings.getInt("temporary_style") == 1) {
                    bleHelper.setCupStyle(0, 0, 2, 8, settings.getInt("temporary_style"));
                }
                // Persists the device fields before the broadcast, so receivers of the style
                // change can read the new values.
                saveSyncResult();
                //发送同步成功过广播
                Intent intent = new Intent();
                intent.setAction("notify:style:change");
                intent.setFlags(36888);
                sendBroadcast(intent);
                Toast.makeText(ActivityCupSetting.this, getString(R.string.new_cup_setting_sync_succeed), Toast.LENGTH_SHORT).show();
                // A successful sync ends by opening the water-drink screen; any non-zero status
                // takes the failure path below instead.
                Intent waterDrinkIntent = new Intent(ActivityCupSetting.this, ActivityWaterDrink.class);
                startActivity(waterDrinkIntent);
            } else {
                onSyncFailed();
            }
        }
    };

    /**
     * Posted by startTimeout. If the static connected flag is still false after 30 seconds, it
     * posts the connect-timeout message to the same handler.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!MainActivity.blueConnected) {
                timeoutHandler.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
            }
        }
    };

    /**
     * 申请定位权限（需先打开系统蓝牙）
     */
    public void requestLocationPermission() {
        // Bluetooth must already be on; otherwise the user only gets a hint toast and must tap
        // again.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toasty.info(this, getString(R.string.new_main_please_open_blue), Toast.LENGTH_LONG, true).show();
            return;
        }
        List<String> permissionsList = new ArrayList<>();
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String perm : permissions) {
            // A permission that is already granted goes straight to onPermissionGranted; the rest
            // are collected for one request.
            if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(perm);
            } else {
                permissionsList.add(perm);
            }
        }

        // Request code 36866 must match the case in onRequestPermissionsResult for the answer to
        // be handled.
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    36866);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 36866 is handled. Each granted entry is passed on by index, while denials
        // and an empty result do nothing, so the user has to tap sync again.
        switch (requestCode) {
            case 36866:
                if (grantResults.length > 0) {
                    for (int index = 0; index < grantResults.length; index++) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[index]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 相应运行时权限申请回调
     *
     * @param permission 权限名称
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                //判断Android版本是否不低于23
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!isGpsEnabled()) {
                        new AlertDialog.Builder(this).setTitle(R.string.new_main_notifyTitle)
                                .setMessage(R.string.new_main_gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).setPositiveButton(R.string.setting,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 36865);
                                    }
                                }).setCancelable(false).show();
                    } else {
                        // GPS is on, so the screen connects at once.
                        connectBle();
                    }
                } else {//如果 Android 版本小于23，直接连接蓝牙
                    connectBle();
                }
                break;
            default:
                break;
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        // A missing location service counts as GPS off.
        return locationManager == null ? false : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void startTimeout() {
        // The connect timer and the connecting dialog are only started while the static flag
        // reports no connection.
        if (!MainActivity.blueConnected) {
            Log.i(TAG, "打开一个新的超时");
            // This 30 second timer is cancelled by onLinkChanged in both link states.
            timeoutHandler.postDelayed(timeoutRunnable, 30000);
            if (!isDestroyed()) {
                // The connecting dialog hides its choose buttons, and onConnected or onLinkChanged
                // dismisses it when the link changes.
                dialog.setDialogTitle(getString(R.string.blueConnecting)).setChooseVisible(false).show();
            }
        }
    }

    public void connectBle() {
        // "0" is the unset marker for the cached MAC, so no connection is tried without a known
        // device.
        if (!"0".equals(settings.getString("BleMac"))) {
            // Any earlier binding is dropped first, so only one binding delivers callbacks to
            // timeoutHandler.
            disconnectBle();
            bleConnector.setAutoConnect(true);
            bleConnector.connect(this, timeoutHandler);
            startTimeout();
        }
    }

    public void disconnectBle() {
        // The bound flag is cleared and the helper dropped before unbinding, so code running later
        // does not see a live helper.
        if (bleConnector.bound) {
            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //已打开系统蓝牙
        if (requestCode == 2) {
            // Handles the result of the Bluetooth enable request that enableBluetooth starts with
            // request code 2.
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "已打开系统蓝牙！");
                //连接蓝牙
                connectBle();
            } else {
                Log.d(TAG, "未打开系统蓝牙！");
                dialog.setDialogTitle(getString(R.string.bleNotEnable))
                        .setChooseVisible(true).show();
            }
        }

    }

    /**
     * 打开系统蓝牙
     **/
    public boolean enableBluetooth() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        Log.i(TAG, "openSysBle");
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    Log.i(TAG, "请求打开权限");
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Returns false while the enable request is pending; connectBle then runs from
                    // onActivityResult if the user agrees.
                    startActivityForResult(enableBtIntent, 2);
                    return false;
                } else {
                    return true;
                }
            }
        }
        // A device without a Bluetooth manager or adapter also yields false.
        return false;
    }

    private void applyRipple() {
        CommonUtils.addPressAlphaEffect(cupSettingRlCupName);
        CommonUtils.addPressAlphaEffect(cupSettingRlGrouping);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so a name or group stored under the same keys while
        // another screen was in front is shown here.
        updateUi();
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        // When another screen already holds a connection, the connector binds again with
        // timeoutHandler and takes the helper once the binding reports connected.
        if (MainActivity.blueConnected) {
            bleConnector.connect(this, timeoutHandler, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the spinner animation while the screen is not visible.
        progressDrawable.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding is released only if the connector is still bound, since disconnectBle and
        // onSyncFailed may already have unbound it.
        if (bleConnector != null && bleConnector.bound) {
            bleConnector.unbind(this);
            bleHelper = null;
        }
    }

    boolean accessoryLoaded = false;

    /**
     * 读取资源文件
     */
    public void loadAccessoryFile() {
        InputStream is = null;
        try {
            is = this.getAssets().open("accessory.bin");
            // The flag is set as soon as the asset opens, before the upload has run.
            accessoryLoaded = true;
            // sendFirmware closes the stream in every path. If the asset cannot be opened, nothing
            // is sent, so the sync ends only at the 20 second timeout.
            sendFirmware(is);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "读取资源文件失败---");
        }
    }

    /**
     * Number of 1024-byte packets in the current upload, set by sendFirmware and compared in
     * answerSendFile to spot the last packet.
     */
    private int packetCount = 0;

    /**
     * 发送文件到水杯
     */
    private void sendFirmware(InputStream is) {
        try {
            // The buffer is sized from available(), and the whole file is read in a single call.
            int count = is.available();
            Log.i(TAG, "count = " + count);
            // Rounds up to whole 1024-byte packets, e.g. 2500 bytes gives 2 full packets plus 1
            // partial, so 3, while 2048 gives exactly 2. answerSendFile compares the zero-based
            // packet number against packetCount - 1 to find the last one.
            packetCount = count % 1024 == 0 ? count / 1024 : count / 1024 + 1;
            byte[] buffer = new byte[count];
            int len = is.read(buffer, 0, count);
            if (len != -1) {
                if (bleHelper != null) {
                    Log.i(TAG, "发送升级文件到水杯---" + BleProtocol.toHexString(buffer));
                    // Sends the whole buffer to address 0x3f5000, built for the current cup style;
                    // progress comes back packet by packet in answerSendFile.
                    bleHelper.sendFile(0x3f5000, buffer, settings.getInt("temporary_style"));
                } else {
                    // Without a helper the file is not sent and the chain stops, so only the sync
                    // timeout can end it.
                    Toast.makeText(ActivityCupSetting.this, R.string.str_error_bluetooth_notconnect,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ActivityCupSetting.this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "文件未找到");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "写入文件失败");
            e.printStackTrace();
        } finally {
            // The asset stream is closed whether the read succeeded or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存饮水目标
     */
    private void saveDrinkGoal(int drinkGoal) {
        // Hands the goal to ApiRequests.postWaterGoal when the goal command is sent to the cup,
        // before the cup has answered.
        ApiRequests.postWaterGoal(this, drinkGoal);
    }

    /**
     * 保存昵称、群组等
     */
    private void saveSyncResult() {
        // Marks the device as synchronized in CacheStore.
        settings.putBoolean("is_syschronization", true);
        // device_type is copied from temporary_style before that key is reset a few lines below.
        settings.putInt("device_type", settings.getInt("temporary_style"));
        //重新获取一下新设置的设备名称
        settings.putString("device_name", settings.getString("temporary_device_name"));
        // Temporary keys go back to their unset markers ("0" or 0), and the drink counters are
        // zeroed for the new device.
        settings.putString("temporary_device_name", "0");
        settings.putInt("temporary_style", 0);
        settings.putString("temporary_ble_mac", "0");
        settings.putInt("drinkRecords_index", 0);
        settings.putInt("device_add_water", 0);
        settings.putInt("today_water_drink", 0);
        settings.putInt("device_update_package", 0);
        // Both calls run after the device fields are stored, so they read the promoted values
        // rather than the temporary ones.
        DeviceInfoSync.addDevice(this);
        ApiRequests.saveQrcode(this);
    }
}
