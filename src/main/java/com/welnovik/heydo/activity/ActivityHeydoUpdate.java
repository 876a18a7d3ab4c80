/*
 * Runs a firmware update for a Bluetooth device from an Android screen. On create it checks
 * whether an update is available, then either downloads the image through FirmwareUpdater or, if
 * the image is already on disk, connects and streams the file. The stored device type (0, 1 or any
 * other value) picks the preference keys, the package size and the target address at every step.
 * BleCallback answers move the progress bar forward for each acknowledged package, send the final
 * update command after the last package, and pass the device's result to a delayed handler that
 * shows success or failure. The flags updating, progressActive and sending are shared by the
 * callbacks, the back handling and the restart button; showUpdating sets all three true and
 * showUpdateFailed sets all three false.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.AppConstants;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.progress.RoundProgressThread;
import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.FirmwareUpdater;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewDroptRoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ActivityHeydoUpdate extends HdBaseTitleActivity {
    protected static final String TAG = "ActivityUpdate";
    @BindView(R.id.update_btn_restart)
    Button updateBtnRestart;
    @BindView(R.id.update_img_progress)
    ImageView updateImgProgress;
    @BindView(R.id.update_progress_bar)
    ViewDroptRoundProgressBar updateProgressBar;
    @BindView(R.id.update_tv_progress_tip)
    TextView updateTvProgressTip;
    @BindView(R.id.update_txt_instr)
    TextView updateTxtInstr;
    @BindView(R.id.update_tv_tip)
    TextView updateTvTip;
    @BindView(R.id.update_tv_tip1)
    TextView updateTvTip1;
    @BindView(R.id.update_tv_tip2)
    TextView updateTvTip2;
    @BindView(R.id.update_tv_tip3)
    TextView updateTvTip3;
    @BindView(R.id.update_ll_tip)
    LinearLayout updateLlTip;
    @BindView(R.id.update_ll_instr)
    LinearLayout updateLlInstr;

    /**
     * Assigned in onCreate before update() runs; every device-type branch below reads it.
     */
    CacheStore prefs;
    /**
     * Stays null until the first startUpdateProcess call while connected; connectDevice and
     * disconnectBle use it directly, so they rely on that call having happened.
     */
    BleConnector bleConnector;
    /**
     * Taken from bleConnector once a connection or link is up, and cleared by disconnectBle and
     * onDestroy; most send paths check it for null before use.
     */
    BleHelper bleHelper;
    /**
     * Created once, on the first sendUpdateFile call, and bound to the round progress bar; answer
     * handlers call requestDraw on it after changing the bar.
     */
    private RoundProgressThread progressAnimator;
    /**
     * True from showUpdating or sendUpdateFile until the update answer, a failure or a confirmed
     * cancel; while true, a lost link or a matching error packet counts as a failed update.
     */
    private boolean updating = false;
    /**
     * Package number from the latest send-file answer; for device type 1 it is saved as
     * "device_update_package" on failure or cancel, and a positive saved value makes the restart
     * button offer retry.
     */
    private int lastPackageNum;

    // 进度
    boolean progressActive = true;
    /**
     * Percent of packages acknowledged; the bar shows this value plus 3, held at 98 until the
     * device reports success.
     */
    int progressPercent = 0;

    // 升级说明
    private String introText = "";

    // 升级成功标识
    boolean updateSuccess = false;

    /**
     * One shared dialog for connecting, timeout, not-found and error messages; callers dismiss it
     * before showing it again with a new title.
     */
    ViewDialogRegister dialog;

    /**
     * Message 36870 switches the tip text and starts sending, and message 201 reports a connect
     * timeout. Every other code falls through to default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 开始更新
                case 36870:
                    updateTvProgressTip.setText(getString(R.string.new_update_ing));
                    startUpdateProcess();
                    break;

                case 201:
                    if (dialog.isShowing()) dialog.dismiss();
                    dialog.setDialogTitle(getString(R.string.outTime)).setChooseVisible(true).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Most handlers return at once when the activity is destroyed, because the device can still
     * answer after the screen is gone; onConnectTimeout checks resumed instead.
     */
    BleCallback bleCallback = new BleCallback() {
        @Override
        protected void onConnected(boolean isLink) {
            super.onConnected(isLink);
            if (isActivityDestroyed()) return;
            if (bleHelper == null) return;
            // A fresh connection puts the screen back into the updating state and starts the
            // transfer from the beginning.
            if (isLink) {
                showUpdating();
                startUpdateProcess();
            }
        }

        @Override
        protected void onConnectTimeout() {
            super.onConnectTimeout();
            Log.i(TAG, "连接超时了");
            // The timeout dialog appears only while the screen is resumed; the link is dropped
            // first so no half-open connection remains.
            if (resumed) {
                if (dialog.isShowing()) dialog.dismiss();
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }
                dialog.setDialogTitle(getString(R.string.outTime)).setChooseVisible(true).show();
            }
        }

        @Override
        protected void onLinkChanged(boolean isLink) {
            if (isActivityDestroyed()) return;
            // A lost link during an update is a failure: for device type 1 the last acknowledged
            // package is kept for retry, and the file transfer is cancelled. Outside an update it
            // only closes the dialog and the pending connect timeout.
            if (!isLink) {
                Log.i(TAG, "!isLink");
                if (updating) {
                   if(prefs.getInt("device_type")==1){
                       prefs.putInt("device_update_package", lastPackageNum);
                   }
                    showUpdateFailed();
                    if (bleHelper != null) bleHelper.cancelFileSend();
                } else {
                    if (dialog.isShowing()) dialog.dismiss();
                    handler.removeCallbacks(timeoutRunnable);
                }
            } else {
                Log.i(TAG, "isLink");
                // A new link replaces the helper, stops the connect timeout and sets the global
                // connected flag that startConnectTimeout and startUpdateProcess test. It then
                // picks the command table from the device type, and any type other than 0 or 1
                // maps to table 2.
                bleHelper = bleConnector.getBleHelper();
                handler.removeCallbacks(timeoutRunnable);
                MainActivity.blueConnected = true;
                if (prefs.getInt("device_type") == 0) {
                    BleConstant.initCommandTable(0);
                } else if (prefs.getInt("device_type") == 1) {
                    BleConstant.initCommandTable(1);
                } else {
                    BleConstant.initCommandTable(2);
                }
            }
        }

        @Override
        protected void onDeviceNotFound() {
            super.onDeviceNotFound();
            if (isActivityDestroyed()) return;
            if (dialog.isShowing()) dialog.dismiss();
            dialog.setDialogTitle(getString(R.string.test_detail_not_scan)).setChooseVisible(true).show();
            handler.removeCallbacks(timeoutRunnable);
        }

        @Override
        protected void answerSendFile(BleProtocol.SendFileAnswer obj) {
            if (isActivityDestroyed()) {
                return;
            }
            Log.d(TAG, "answerSendFile--obj.packageNum=" + obj.packageNum + "发送文件进度-" + obj.toString());
            Log.d(TAG, "answerSendFile--obj.isSuccess=" + obj.isSuccess);
            // Recorded before the updating check, so a later cancel or failure saves the newest
            // package number even if this answer arrives while the update is paused.
            lastPackageNum = obj.packageNum;

            if (updating) {
                // Only answers with index 50 move the progress forward; any other index is only
                // logged.
                if (obj.index == 50) {
                    int pn = obj.packageNum;
                    // packageNum is treated as zero-based: with 10 packages, package 9 is the last
                    // one. That package sends the update command with the device type and sets
                    // "is_send_update_heydo", which the update answer and onDestroy reset.
                    if (pn == totalPackets - 1) {// 最后一包发送成功，需要立即发送软件引导更新命令
                        if (bleHelper != null) {
                            bleHelper.sendUpdateCommand(prefs.getInt("device_type"));
                            // 标记正在编程
                            prefs.putBoolean("is_send_update_heydo", true);
                        } else {
                            dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                                    .setChooseVisible(true).show();
                        }
                    } else {
                        if (progressActive) {
                            // Example: package 45 of 150 gives 45 / 150 * 100 = 30 percent, shown
                            // as 33, which is above 30 and hides the instructions. At 96 percent,
                            // 99 would be shown, so the bar is held at 98. With totalPackets 0 the
                            // previous percent is kept.
                            if (totalPackets > 0)
                                progressPercent = (int) (pn * 1.0f / totalPackets * 100);
                            //更新进度
                            // 显示进度超过30%时隐藏说明
                            if (progressPercent + 3 > 30) {
                                showInstructions(false);
                            }
                            // 显示进度超过98%时停在98%
                            if (progressPercent + 3 > 98) {
                                updateProgressBar.setProgress(98.0F);
                            } else {
                                updateProgressBar.setProgress(progressPercent + 3);
                            }
                            progressAnimator.requestDraw();
                            // Keeps back presses going through the cancel confirmation while
                            // packages are still being acknowledged.
                            sending = true;
                        }
                    }
                }
            }
        }

        @Override
        protected void answerUpdateHeydo(BleProtocol.UpdateHeydoAnswer obj) {
            Log.d(TAG, "answerUpdateHeydo-" + obj.result);
            if (isActivityDestroyed()) return;
            // The pending-command flag and saved package are cleared and updating is ended as soon
            // as any result arrives, before the delayed display runs.
            prefs.putBoolean("is_send_update_heydo", false);
            prefs.putInt("device_update_package", 0);
            updating = false;
            final int result = obj.result;
            // The result is shown 10 seconds later on bleCallback's queue; the runnable checks
            // again because the activity may have been destroyed during that wait.
            bleCallback.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isActivityDestroyed()) return;
                    progressActive = false;
                    sending = false;
                    if (result == 0) {// 成功
                        updateSuccess = true;
                        updateProgressBar.setProgress(100.0F);
                        progressAnimator.requestDraw();

                        // 固件更新状态
                        updateImgProgress.setImageResource(R.mipmap.update_complete_icon_n);
                        updateTvProgressTip.setText(getString(R.string.new_update_success));
                        updateBtnRestart.setVisibility(View.VISIBLE);
                        updateBtnRestart.setText(R.string.update_exit);

                        // On success the stored current version becomes the newly fetched version
                        // for this device type. Types other than 0 also show a completion dialog,
                        // and types other than 0 and 1 drop the link.
                        if (prefs.getInt("device_type") == 0) {
                            prefs.putString(
                                    "heydoSoftVersion",
                                    prefs.getString("newHeydoSoftVersion"));
                        } else if (prefs.getInt("device_type") == 1) {
                            prefs.putString(
                                    "heydoSoftVersion",
                                    prefs.getString("newHeydoSoftVersionC1"));
                            dialog.setDialogTitle(getString(R.string.new_update_child_success))
                                    .setChooseVisible(true).show();
                        } else {
                            prefs.putString(
                                    "heydoSoftVersion",
                                    prefs.getString("newHeydoSoftVersionS1S"));
                            dialog.setDialogTitle(getString(R.string.new_update_child_success))
                                    .setChooseVisible(true).show();
                            bleHelper.disconnect();
                        }


                    } else if (result == 1) {// 电量低
                        dialog.setDialogTitle(getString(R.string.new_update_batter))
                                .setChooseVisible(true).show();
                        showUpdateFailed();
                        if (bleHelper != null) {
                            bleHelper.cancelFileSend();
                        }
                    } else if (result == 2) {// 校验失败
                        new ViewDialogRegister(ActivityHeydoUpdate.this, R.style.MyDialog)
                                .setDialogTitle(getString(R.string.new_update_file_corruption))
                                .setChooseVisible(true)
                                .setCertainListener(new ViewDialogRegister.ClickListener() {

                                    @Override
                                    public void onClick(ViewDialogRegister dialog) {
                                        // Choosing this deletes the downloaded images and
                                        // downloads the file again instead of reusing the corrupt
                                        // one (update() would see no finished download).
                                        clearDownloadedFiles();
                                        handleDownloadState(false);
                                    }
                                }).show();
                        showUpdateFailed();
                        if (bleHelper != null) {
                            bleHelper.cancelFileSend();
                        }
                    }
                }
            }, 10000);
        }

        @Override
        protected void answerSendFail(BleErrorPacket obj) {
            if (isActivityDestroyed()) {
                return;
            }
            Log.d(TAG, "answerSendFail--发送命令失败-" + obj.toString());
            if (updating) {
                // During an update, only an error packet whose bytes at offsets 9 and 10 are 0x30
                // and 0x01 ends the update; any other error is only logged.
                if (obj.getBytes()[9] == (byte) 0x30 && obj.getBytes()[10] == 0x01) {
                    showUpdateFailed();
                    if (bleHelper != null) {
                        bleHelper.cancelFileSend();
                    }

                    if (prefs.getInt("device_type") == 1) {
                        prefs.putInt("device_update_package",
                                lastPackageNum);
                    }
                }
            }
        }
    };
    /**
     * Posted for 30 seconds by startConnectTimeout; if no link has been reported by then, message
     * 201 makes the handler show the timeout dialog. Link changes, device-not-found and onDestroy
     * remove it.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (!MainActivity.blueConnected) {
                handler.sendEmptyMessage(201);
            }
        }
    };
    /**
     * Number of packages in the image, file size divided by the package size and rounded up; set
     * by sendUpdateFile and compared with each acknowledged package number.
     */
    int totalPackets = 0;

    /**
     * When true, back from the title bar or the key goes through the cancel confirmation instead
     * of closing the screen.
     */
    boolean sending = false;

    @Override
    public void onBackClick() {
        // The title-bar back follows the same rule as the hardware back key in onKeyDown.
        if (sending) {
            Log.i("tipCancel", "onTitleBack");
            onBackKeyPressed();
        } else {
            finish();
            overridePendingTransition(R.anim.translate_bottom_back_in,
                    R.anim.translate_bottom_back_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_act_update);
        ButterKnife.bind(this);
        title = getString(R.string.new_update_title);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        prefs = CacheStore.getInstance(this);


        //创建出Dialog
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        // Runs after the views are bound and prefs and the dialog exist, because it reads prefs
        // and may set the tip text, show the dialog or start the transfer straight away.
        update();
        setupRestartButton();
        // showIntroduction appends to introText, so it is called only once here.
        showIntroduction();
    }


    /**
     * The button has three results: close after a success, resend right away if still connected,
     * or reconnect to the stored address and wait for onConnected to restart.
     */
    private void setupRestartButton() {
        updateBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateSuccess) {
                    finish();
                } else if (bleHelper != null && bleHelper.isConnected()) {
                    // The animator is reset so the resend draws from zero instead of continuing
                    // from the failed run's position.
                    progressAnimator.reset();
                    showUpdating();
                    startUpdateProcess();
                } else {
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                    // Reconnects to the saved address; bleCallback.onConnected then calls
                    // showUpdating and startUpdateProcess.
                    connectDevice(prefs.getString("BleMac"));
                }
            }
        });
    }

    /**
     * Turns the stored update notes for this device type into one word per line: for example "fix
     * crash" becomes "fix\ncrash\n". The instructions panel is then shown in place of the tip
     * panel.
     */
    private void showIntroduction() {
        String[] intros = null;
        if (prefs.getInt("device_type") == 0) {
            intros = (prefs
                    .getString("newUpdateIntr").split(
                            " "));
        } else if (prefs.getInt("device_type") == 1) {
            intros = (prefs
                    .getString("newUpdateIntrC1").split(
                            " "));

        } else {
            intros = (prefs
                    .getString("newUpdateIntrS1S").split(
                            " "));
        }

        // introText is never cleared here, so each call adds to the text already built.
        for (int i = 0; i < intros.length; i++) {
            introText += intros[i] + "\n";
        }
        Log.i(TAG, "introduce" + introText);
        updateTxtInstr.setText(introText);
        showInstructions(true);
    }

    /**
     * A stored address of "0" makes this do nothing. Otherwise the old binding is released,
     * auto-connect is turned on and the 30-second timeout starts.
     */
    public void connectDevice(String mac) {
        String macStr = mac;
        if (!"0".equals(macStr)) {
            disconnectBle();
            bleConnector.setAutoConnect(true);
            bleConnector.connect(ActivityHeydoUpdate.this, bleCallback);
            startConnectTimeout();
        }
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectBle() {
        // The helper and the bound flag are cleared before unbinding so that onDestroy does not
        // unbind the same connector a second time.
        if (bleConnector.bound) {
            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(this);
        }
    }

    /**
     * The timer and the connecting dialog start only when no link is reported yet; timeoutRunnable
     * checks the same global flag again when it fires.
     */
    private void startConnectTimeout() {
        if (!MainActivity.blueConnected) {
            Log.i(TAG, "打开一个新的超时");
            handler.postDelayed(timeoutRunnable, 30000);
            if (!isActivityDestroyed()) {
                dialog.setDialogTitle(getString(R.string.blueConnecting))
                        .setChooseVisible(false).show();
            }
        }
    }

    /**
     * The instructions panel and the tip panel always swap: exactly one of them is visible after
     * each call.
     */
    public void showInstructions(boolean isShow) {
        if (isShow) {
            updateLlInstr.setVisibility(View.VISIBLE);
            updateLlTip.setVisibility(View.GONE);
        } else {
            updateLlInstr.setVisibility(View.GONE);
            updateLlTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing all three flags means that a later link loss is not treated as a failure again and
     * that back closes the screen directly.
     */
    public void showUpdateFailed() {
        Log.i(TAG, "设置升级失败");
        updating = false;
        progressActive = false;
        sending = false;

        // 隐藏介绍说明
        showInstructions(false);
        // 显示失败提示与重启按钮
        updateImgProgress.setImageResource(R.mipmap.update_icon_fail_n);
        updateTvProgressTip.setText(getString(R.string.new_update_fail));
        updateTvTip.setVisibility(View.VISIBLE);
        updateTvTip1.setText(getString(R.string.new_update_fail_tip1));
        updateTvTip2.setText(getString(R.string.new_update_fail_tip2));
        updateTvTip3.setText(getString(R.string.new_update_fail_tip3));

        updateBtnRestart.setVisibility(View.VISIBLE);

        //显示重试
        if (prefs.getInt("device_update_package") > 0
                && prefs.getInt("device_type") == 1) {
            updateBtnRestart.setText(R.string.new_update_retry);
        } else {
            updateBtnRestart.setText(R.string.new_update_restart);
        }

    }

    /**
     * Sets all three flags so that answer callbacks update the bar and back asks for confirmation;
     * the restart button stays hidden until success or failure.
     */
    public void showUpdating() {
        updating = true;
        progressActive = true;
        sending = true;
        updateImgProgress.setImageResource(R.mipmap.updating_icon_n);
        updateTvProgressTip.setText(getString(R.string.new_update_ing));
        // 隐藏提示
        updateTvTip.setVisibility(View.GONE);
        updateTvTip1.setText(getString(R.string.new_update_ing_tip1));
        updateTvTip2.setText(getString(R.string.new_update_ing_tip2));
        updateTvTip3.setText(getString(R.string.new_update_ing_tip3));

        updateBtnRestart.setVisibility(View.GONE);
    }

    /**
     * 发送升级文件
     */
    public void sendUpdateFile() {

        // Created once with a start of 0 and a minimum step of 1; later calls only ask it to
        // redraw.
        if (progressAnimator == null) {
            progressAnimator = new RoundProgressThread(updateProgressBar, 0);
            progressAnimator.setMinStep(1);
        }
        progressAnimator.requestDraw();

        // The image file name is the last path segment of the stored download address for this
        // device type: an address ending in "fw/a.bin" gives "a.bin", which is looked up in the
        // app directory.
        String lastUpdateUrl = prefs.getString("lastUpdateUrl");
        String lastUpdateUrlC1 = prefs.getString("lastUpdateUrlC1");
        String lastUpdateUrlS1S = prefs.getString("lastUpdateUrlS1S");
        String[] str = null;
        //根据设备类型读取升级文件下载地址
        if (prefs.getInt("device_type") == 0) {
            str = lastUpdateUrl.split("/");
        } else if (prefs.getInt("device_type") == 1) {
            str = lastUpdateUrlC1.split("/");
        } else {
            str = lastUpdateUrlS1S.split("/");
        }
        if (str == null) {
            return;
        }
        String fileName = str[str.length - 1];
        File file = new File(AppStorage.getAppDir(), fileName);
        FileInputStream fis = null;
        int res = 0;
        byte[] buffer = null;
        try {
            //读取文件内容
            if (prefs.getInt("device_type") == 0) {
                // available() is used as the file size. Package count rounds up: for example, 1000
                // bytes with a 128-byte package gives 7 rest 104, so 8 packages.
                fis = new FileInputStream(file);
                res = fis.available();
                if (0 == res % AppConstants.bufferLarge) {
                    totalPackets = res / AppConstants.bufferLarge;
                } else {
                    totalPackets = res / AppConstants.bufferLarge + 1;
                }
                // The expression totalPackets + (100 - totalPackets) is always 100, so the bar
                // works in percent whatever the package count.
                updateProgressBar.setMax(totalPackets + (100 - totalPackets));
                buffer = new byte[res];
                // read returns -1 only at the end of the stream; for an empty file it returns 0,
                // so the send branch below still runs with totalPackets 0.
                res = fis.read(buffer, 0, res);
            } else if (prefs.getInt("device_type") == 1) {
                Log.i(TAG, "heydoPic = " + file.getPath());
                fis = new FileInputStream(file);
                res = fis.available();
                if (0 == res % AppConstants.bufferSmall) {
                    totalPackets = res / AppConstants.bufferSmall;
                } else {
                    totalPackets = res / AppConstants.bufferSmall + 1;
                }
                updateProgressBar.setMax(totalPackets + (100 - totalPackets));
                buffer = new byte[res];
                res = fis.read(buffer, 0, res);
            } else {
                fis = new FileInputStream(file);
                res = fis.available();
                if (0 == res % AppConstants.bufferMedium) {
                    totalPackets = res / AppConstants.bufferMedium;
                } else {
                    totalPackets = res / AppConstants.bufferMedium + 1;
                }
                updateProgressBar.setMax(totalPackets + (100 - totalPackets));
                buffer = new byte[res];
                res = fis.read(buffer, 0, res);
            }

            // 读取成功后发送文件
            if (res != -1) {
                if (bleHelper != null) {
                    // Device types 0 and any type other than 1 send to address 3604480; type 1
                    // sends to 0x040000. The progress is reset to 0 before sending.
                    final int sector = 0x040000;
                    updating = true;
                    progressActive = true;
                    updateProgressBar.setProgress(0.0F);
                    if (prefs.getInt("device_type") == 0
                            || prefs.getInt("device_type") == 2) {
                        this.bleHelper.sendFile(3604480, buffer, prefs.getInt("device_type"));
                    } else {
                        this.bleHelper.sendFile(sector, buffer, prefs.getInt("device_type"));
                    }
                } else {
                    Toast.makeText(this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showUpdateFailed();
        } catch (IOException e) {
            e.printStackTrace();
            showUpdateFailed();
        } finally {
            // The stream is closed on every path, including after a failed read.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新固件
     */
    public void update() {
        // 判断是否可更新
        if (!isUpdateAvailable()) {
            // When no update is available, only a toast appears; no download or transfer starts
            // and the screen stays open.
            Toast.makeText(this, R.string.str_upgrage_tip_alreadynew, Toast.LENGTH_SHORT).show();
        } else {
            //根据状态判断时候是否有升级文件，有就直接进行安装，没有就开始下载升级文件
            if (prefs.getInt("device_type") == 0) {
                // The download-finished flag for this device type decides whether the local image
                // is sent right away or downloaded first.
                handleDownloadState(prefs
                        .getBoolean("lastUpdateDownLoadFin"));
            } else if (prefs.getInt("device_type") == 1) {
                handleDownloadState(prefs
                        .getBoolean("lastUpdateDownLoadFinC1"));
            } else {
                handleDownloadState(prefs
                        .getBoolean("lastUpdateDownLoadFinS1S"));
            }
        }
    }

    /**
     * With a finished download the transfer starts at once. Otherwise the tip changes to
     * downloading and the handler is passed to FirmwareUpdater; the handler's 36870 case is the
     * path that then calls startUpdateProcess.
     */
    private void handleDownloadState(boolean hasDownloaded) {
        if (hasDownloaded) {
            startUpdateProcess();
        } else {
            updateTvProgressTip.setText(getString(R.string.new_update_download));
            FirmwareUpdater.checkForUpdates(this, handler);
        }
    }

    /**
     * Requires the global connected flag. The first call creates the connector and sends only
     * after its listener reports a connection; later calls reuse the existing helper. If a
     * connector exists but no helper is set, nothing happens.
     */
    private void startUpdateProcess() {
        if (MainActivity.blueConnected) {
            if (bleConnector == null) {
                bleConnector = new BleConnector();
                bleConnector.connect(ActivityHeydoUpdate.this, bleCallback, new BleConnector.ConnectListener() {
                    @Override
                    public void onConnected() {
                        if (!isActivityDestroyed()) {
                            bleHelper = bleConnector.getBleHelper();
                            sending = true;
                            sendUpdateFile();
                        }
                    }
                });
            } else if (bleHelper != null) {
                this.sending = true;
                sendUpdateFile();
            }
        } else {
            dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator is stopped first so it does not draw into a destroyed view.
        if (progressAnimator != null)
            progressAnimator.stop();
        // The connector is released when a helper exists or it is still bound, and the update is
        // cancelled only while one is running. The pending-command flag is always reset.
        if (bleHelper != null) {
            if (updating) {
                bleHelper.cancelFileSend();
            }
            bleConnector.unbind(this);
            bleHelper = null;
            if (dialog.isShowing())
                dialog.dismiss();
        } else if (bleConnector != null && bleConnector.bound) {
            disconnectBle();
        }
        handler.removeCallbacks(timeoutRunnable);
        // Cleared even when no update command was sent, so the pending-command flag never outlives
        // this screen.
        prefs.putBoolean("is_send_update_heydo", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; key repeats from a held button are ignored here.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (sending) {
                onBackKeyPressed();
            } else {
                finish();
                overridePendingTransition(R.anim.translate_bottom_back_in,
                        R.anim.translate_bottom_back_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBackKeyPressed() {
        // sending is cleared first; when no update is running, nothing else happens here. Setting
        // progressActive to false only stops bar updates while the dialog is open, because
        // answerSendFile skips drawing; the transfer itself keeps going.
        Log.d("tipCancel", "点击取消调用");
        sending = false;
        if (updating) {
            progressActive = false;
            new ViewDialogRegister(ActivityHeydoUpdate.this, R.style.MyDialog)
                    .setDialogTitle(getString(R.string.new_update_back_tip))
                    .setChooseVisible(true)
                    .setCertainListener(new ViewDialogRegister.ClickListener() {

                        @Override
                        public void onClick(
                                ViewDialogRegister dialog) {
                            // Confirming cancels the transfer, saves the last package for device
                            // type 1 when a helper exists, and closes the screen.
                            updating = false;
                            progressActive = false;
                            if (bleHelper != null) {
                                bleHelper.cancelFileSend();
                                if (prefs.getInt("device_type") == 1) {
                                    prefs.putInt("device_update_package",
                                            lastPackageNum);
                                }
                            }
                            finish();
                            overridePendingTransition(R.anim.translate_bottom_back_in,
                                    R.anim.translate_bottom_back_out);
                        }
                    }).setCancelVisible(true)
                    .setCancelListener(new ViewDialogRegister.ClickListener() {
                        @Override
                        public void onClick(ViewDialogRegister dialog) {
                            // Declining turns bar updates back on and restores the back
                            // confirmation, so the bar catches up on the next acknowledged
                            // package.
                            progressActive = true;
                            sending = true;
                        }
                    }).show();
        }
    }

    /**
     * Every .bin file in the app directory is removed, whatever its device type. The
     * download-finished flags for all device types are reset.
     */
    private void clearDownloadedFiles() {
        String rootPath = AppStorage.getAppDir();
        File rootFile = new File(rootPath);
        // Files are matched only by extension, so any .bin file in the app directory is deleted,
        // including images for other device types.
        File arrFile[] = rootFile.listFiles();
        for (int i = 0; i < arrFile.length; i++) {
            File file = arrFile[i];
            if (isBinFile(file.getPath())) {
                Log.i(TAG, "getPath = " + file.getPath());
                file.delete();
            }
        }
        prefs.putBoolean("lastUpdateDownLoadFinC1", false);
        prefs.putBoolean("lastUpdateDownLoadFin", false);
        prefs.putBoolean("lastUpdateDownLoadFinS1S", false);
    }

    /**
     * Takes the text after the last dot and compares it case-insensitively: "fw.BIN" gives "bin"
     * and matches. A path with no dot gives lastIndexOf -1, so the whole path is compared with
     * "bin".
     */
    private boolean isBinFile(String fileName) {
        int startIndex = fileName.lastIndexOf(".");
        int endIndex = fileName.length();
        String fileType = fileName.substring(startIndex + 1, endIndex).toLowerCase();
        return fileType.equals("bin");
    }
}
