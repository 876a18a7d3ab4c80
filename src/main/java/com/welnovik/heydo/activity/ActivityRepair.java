/*
 * Shows the cup repair screen and sends maintenance commands to the cup over Bluetooth: restart,
 * calibration, factory reset, plus a help or update entry. onStart opens a fresh BleConnector when
 * MainActivity reports a connected cup, and bleHelper is filled in only once that connection calls
 * back; each action checks it first. Calibration runs as a request and reply loop: the click sends
 * a command, answerCallback reads the cup's reply, and then either shows a result or resends the
 * command. failCount is shared between the gradient and weight steps. The stored device_type picks
 * which rows show, which commands go out and which reply byte is read.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.view.ViewDialogRegister;

/**
 * 维修
 */
public class ActivityRepair extends HdBaseTitleActivity {

    /**
     * Passed to BleCallback and used in log lines, so the callback's own logging carries this
     * screen's tag.
     */
    private String logTag = "ActivityRepair";

    //蓝牙连接
    private BleHelper bleHelper;
    /**
     * Null until the connector's onConnected runs and again after releaseConnector, so every
     * command path tests it before use.
     */
    private BleConnector bleConnector;

    private CacheStore appSettings;
    /**
     * One shared dialog, reused for the not-connected, success and failure messages; other
     * confirmations build their own dialogs.
     */
    private ViewDialogRegister dialog;
    /**
     * Counts failed calibration replies across resends; it returns to 0 on success or once it
     * reaches 10.
     */
    private int failCount = 0;

    @BindView(R.id.repair_rl_restart_cup)
    RelativeLayout repairRlRestartCup;
    @BindView(R.id.repair_rl_calibration_cup)
    RelativeLayout repairRlCalibrationCup;
    @BindView(R.id.repair_rl_help)
    RelativeLayout repairRlHelp;
    @BindView(R.id.repair_rl_factory_reset)
    RelativeLayout repairRlFactoryReset;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, the bindings and title are all set before super.onCreate. This way
        // HdBaseTitleActivity's setup sees them already in place.
        setContentView(R.layout.activity_repair);
        ButterKnife.bind(this);
        title = getString(R.string.important_help);
        super.onCreate(savedInstanceState);

        // Set before initViews and the listeners, which read device_type from it.
        appSettings = CacheStore.getInstance(this);

        dialog = new ViewDialogRegister(this, R.style.MyDialog);

        initViews();
        setClickListeners();
        applyViewEffects();
    }

    /**
     * The factory reset row is shown only when device_type is 1; every other value, including an
     * unset one, hides it.
     */
    private void initViews() {
        if(appSettings.getInt("device_type") == 1) {
            repairRlFactoryReset.setVisibility(View.VISIBLE);
        } else {
            repairRlFactoryReset.setVisibility(View.GONE);
        }
    }

    private void applyViewEffects() {
        CommonUtils.addPressAlphaEffect(repairRlFactoryReset);
        CommonUtils.addPressAlphaEffect(repairRlCalibrationCup);
        CommonUtils.addPressAlphaEffect(repairRlRestartCup);
        CommonUtils.addPressAlphaEffect(repairRlHelp);
    }

    private void setClickListeners() {
        //复位指令
        repairRlRestartCup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap without a live connection only shows the not-connected message, so
                // sendRestart is reached only after the user confirms a connected cup.
                if (bleHelper == null || !bleHelper.isConnected()) {
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                            .setChooseVisible(true).show();
                } else {
                    new ViewDialogRegister(ActivityRepair.this, R.style.MyDialog)
                            .setDialogTitle(getString(R.string.actSetingRestart))
                            .setContent(getString(R.string.new_local_restart))
                            .setContentColor(getResources().getColor(R.color.new_droplet_text_color2))
                            .setChooseVisible(true)
                            .setCertainText(getString(R.string.new_local_restart_cup))
                            .setCertainListener(new ViewDialogRegister.ClickListener() {
                                @Override
                                public void onClick(ViewDialogRegister viewDialogRegister) {
                                    sendRestart();
                                    viewDialogRegister.dismiss();
                                }
                            }).setCancelVisible(true).show();

                }

            }
        });
        //开始校正
        repairRlCalibrationCup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper == null || !bleHelper.isConnected()) {
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                            .setChooseVisible(true).show();
                } else {
                    // Html.fromHtml turns the font tags into coloured spans. Any device_type other
                    // than 0 gets the longer text with a second highlighted step.
                    String message = "请将水杯<font color='#FB2626'>空杯静放</font>，在校正过程中请勿拿起或摇晃";
                    if(appSettings.getInt("device_type") != 0) {
                        message = "请将水杯<font color='#FB2626'>空杯静放</font>并<font color='#FB2626'>拿下杯盖</font>再进行校正，校正过程中请勿拿起或摇晃";
                    }
                    new ViewDialogRegister(ActivityRepair.this, R.style.MyDialog)
                            .setDialogTitle(getString(R.string.actSetingRestore))
                            .setContent(Html.fromHtml(message))
                            .setContentColor(getResources().getColor(R.color.new_droplet_text_color2))
                            .setChooseVisible(true)
                            .setCertainText(getString(R.string.new_local_Calibration_cup))
                            .setCertainListener(new ViewDialogRegister.ClickListener() {
                                @Override
                                public void onClick(ViewDialogRegister viewDialogRegister) {
                                    startCalibration();
                                    viewDialogRegister.dismiss();
                                }
                            }).setCancelVisible(true).show();

                }

            }
        });

        repairRlHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only device types 1 and 2 are checked for an update; if one is available,
                // confirming goes to the update screen instead of help. The dialog's only action
                // leads to the update screen, so dismissing it any other way leads nowhere. All
                // other types go straight to help.
                if(appSettings.getInt("device_type") == 1 || appSettings.getInt("device_type") == 2) {
                    if (isUpdateAvailable()) {
                        new ViewDialogRegister(ActivityRepair.this, R.style.MyDialog)
                                .setDialogTitle(getString(R.string.new_mine_update_version))
                                .setChooseVisible(true)
                                .setCertainListener(new ViewDialogRegister.ClickListener() {
                                    @Override
                                    public void onClick(ViewDialogRegister viewDialogRegister) {
                                        viewDialogRegister.dismiss();
                                        intent = new Intent(ActivityRepair.this, ActivityHeydoUpdate.class);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        intent = new Intent(ActivityRepair.this, ActivityImpHelp.class);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(ActivityRepair.this, ActivityImpHelp.class);
                    startActivity(intent);
                }
            }
        });

        repairRlFactoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bleHelper == null || !bleHelper.isConnected()) {
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                            .setChooseVisible(true).show();
                } else {
                    new ViewDialogRegister(ActivityRepair.this, R.style.MyDialog)
                            .setDialogTitle(getString(R.string.new_local_factory_reset))
                            .setContent(getString(R.string.new_local_factory_reset_tip))
                            .setChooseVisible(true)
                            .setCertainText(getString(R.string.new_local_factory_reset_sure))
                            .setCertainListener(new ViewDialogRegister.ClickListener() {
                                @Override
                                public void onClick(ViewDialogRegister viewDialogRegister) {
                                    factoryReset();
                                    viewDialogRegister.dismiss();
                                }
                            }).setCancelVisible(true).show();
                }
            }
        });
    }

    /**
     * Closes any progress dialog from startCalibration before reusing the shared dialog, so the
     * result is not hidden behind the spinner.
     */
    private void showSuccessDialog() {
        if (isProgressShowing()) {
            dismissProgressDialog();
        }
        dialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true).show();
    }

    private void showFailDialog() {
        if (isProgressShowing()) {
            dismissProgressDialog();
        }
        dialog.setDialogTitle(getString(R.string.checkFail)).setChooseVisible(true).show();
    }

    // onStart: 重置蓝牙连接
    @Override
    protected void onStart() {
        super.onStart();
        // Creating an unbound connector here makes sure releaseConnector and onDestroy never see a
        // null bleConnector.
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        // Reconnects only when MainActivity marks the cup connected. The old connector is released
        // first so no earlier binding is left open, and bleHelper stays null until onConnected
        // fires.
        if (MainActivity.blueConnected) {
            releaseConnector();
            bleConnector = new BleConnector();
            bleConnector.connect(this, answerCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });
        }
    }

    // onDestroy: 释放蓝牙连接
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the connector if it is still bound, which also drops bleHelper.
        releaseConnector();
    }

    /**
     * Handles the cup's replies to the calibration commands sent by startCalibration and by the
     * retries below.
     */
    private BleCallback answerCallback = new BleCallback(logTag) {
        @Override
        protected void answerAdjustWeight(BleMessage bleMessage) {
            super.answerAdjustWeight(bleMessage);
            Log.d("answerAdjustWeight", "answerAdjustWeight msg:" + bleMessage);
            // 这里是判断水杯校准指令发送是成功还是失败
            if (bleMessage.isRight) {
                //回复数据的标识判断 0x00成功
                if(appSettings.getInt("device_type") == 0) {
                    // The result byte sits at a different position depending on type: index 2 for
                    // device_type 0 and index 0 for all others, with 0x00 meaning success.
                    // Example: the first send plus nine resends give ten failed replies, and the
                    // tenth pushes failCount to 10, which shows the fail dialog.
                    if (bleMessage.data[2] == 0x00) {
                        failCount = 0;
                        showSuccessDialog();
                    } else {
                        failCount++;
                        if (failCount >= 10) {
                            failCount = 0;
                            //校准失败
                            showFailDialog();
                        } else {
                            //再次发送校准指令
                            bleHelper.adjustWeight(appSettings.getInt("device_type"));
                        }
                    }
                } else {
                    if (bleMessage.data[0] == 0x00) {
                        failCount = 0;
                        showSuccessDialog();
                    } else {
                        failCount++;
                        if (failCount >= 10) {
                            failCount = 0;
                            //校准失败
                            showFailDialog();
                        } else {
                            //再次发送校准指令
                            bleHelper.adjustWeight(appSettings.getInt("device_type"));
                        }
                    }
                }
            }
        }

        @Override
        protected void answerAdjustGradient(BleMessage bleMessage) {
            super.answerAdjustGradient(bleMessage);
            Log.i(logTag, "answerAdjustGradient-------------->");
            // 0x00 ends the gradient step and goes on to weight calibration without resetting
            // failCount. If three gradient retries came first, the weight step has seven tries
            // left before the fail dialog.
            if (bleMessage.data[0] == 0x00) {
                bleHelper.adjustWeight(appSettings.getInt("device_type"));
            } else if (bleMessage.data[0] == 0x01) {
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }
                new ViewDialogRegister(ActivityRepair.this, R.style.MyDialog)
                        .setDialogTitle(getString(R.string.checkFail2))
                        .setChooseVisible(true).show();
            } else {
                failCount++;
                if (failCount >= 10) {
                    failCount = 0;
                    //校准失败
                    showFailDialog();
                } else {
                    bleHelper.adjustGradient();
                }
            }

        }
    };

    // 释放蓝牙连接
    public void releaseConnector() {
        // Only a bound connector is unbound, so calling this twice, or before any connection, does
        // nothing.
        if (bleConnector.bound) {
            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(this);
        }
    }

    /**
     * 开始校正
     */
    public void startCalibration() {
        // Does nothing when there is no connection; the click handler has already told the user in
        // that case.
        if (bleHelper == null || !bleHelper.isConnected()) {
        } else {
            showProgressDialog(false);
            // Device type 2 starts with the gradient step, whose 0x00 reply then triggers weight
            // calibration; other types send weight calibration at once with their type.
            if(appSettings.getInt("device_type") == 2) {
                bleHelper.adjustGradient();
            } else {
                bleHelper.adjustWeight(appSettings.getInt("device_type"));
            }
        }
    }

    /**
     * 发送重启指令
     */
    public void sendRestart() {
        if (bleHelper == null || !bleHelper.isConnected()) {
        } else {
            // The success dialog appears as soon as the command is sent, without waiting for any
            // reply from the cup.
            bleHelper.restartCup(appSettings.getInt("device_type"));
            dialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true).show();
        }
    }

    /**
     * 发送恢复出厂设置指令
     */
    public void factoryReset() {
        if(bleHelper == null || !bleHelper.isConnected()) {
        } else {
            bleHelper.factoryReset();
            // Sets the stored drink record index back to 0, so later syncs count from the start to
            // match the reset cup.
            DeviceInfoSync.setDrinkRecordsIndex(this, 0);
            dialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true).show();
            // Clearing this flag means the next onStart does not try to reconnect to the cup.
            MainActivity.blueConnected = false;
        }
    }
}
