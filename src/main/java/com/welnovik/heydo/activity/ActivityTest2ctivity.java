/*
 * Runs one chosen operation on a queue of Bluetooth cups, one device at a time: scanned codes
 * become colon-separated addresses in macList, and a button sets sendType and starts the batch.
 * startSendProcess checks Bluetooth, location permission and GPS, then connectBle binds to
 * macList[deviceIndex]. The BleCallback's onConnected picks the operation by sendType, and its
 * answer methods end each device through finishCurrentDevice or skipFailedDevice. Both disconnect,
 * advance deviceIndex and connect the next device, or report the failed positions once the queue
 * is done. Images are scaled and turned into raw or JPEG bytes, and firmware is read from the app
 * directory; both are sent in packets counted by packetCount.
 */
package com.welnovik.heydo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.welnovik.heydo.R;
import com.welnovik.heydo.application.AppConstants;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.data.DrinkGoal;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.znq.zbarcode.CaptureActivity;

import okhttp3.Call;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTest2ctivity extends HdBaseTitleActivity {


    @BindView(R.id.btn_upload_pic)
    Button btnUploadPic;
    @BindView(R.id.btn_iamge)
    ImageView btnIamge;
    @BindView(R.id.btn_scan)
    Button btnScan;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.btn_sys)
    Button btnSys;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.tip_text)
    TextView tipText;
    @BindView(R.id.count_text)
    TextView countText;
    @BindView(R.id.btn_gif)
    Button btnGif;
    @BindView(R.id.re_pingbao)
    Button rePingbao;
    @BindView(R.id.re_biaoqing)
    Button reBiaoqing;
    @BindView(R.id.re_delete)
    Button reDelete;
    /**
     * Image picked in onActivityResult; stays null until then, and the avatar, screensaver and gif
     * buttons refuse to start a batch while it is null.
     */
    Bitmap selectedBitmap;
    /**
     * Percentage of the current file acknowledged so far, recomputed for each packet answer in
     * answerSendFile.
     */
    int sendProgress;

    Intent scanIntent;
    private String logTag = "ActivityTest2ctivity";
    /**
     * True while a planned disconnect and reconnect is in progress; onLinkChanged ignores link
     * drops while it is set.
     */
    public boolean connecting = false;
    /**
     * Shared key-value store; "temporary_style" picks the cup type (image size, packet size,
     * command table), "device_type" picks how weight-adjust answers are read.
     */
    CacheStore prefs;

    /**
     * Queue of devices for the current batch; each DrinkGoal carries the colon-separated address
     * in name. Cleared only when the batch reaches its end, so the buttons then demand a new scan.
     */
    List<DrinkGoal> macList = new ArrayList<>();



    /**
     * Zero-based position in macList of the device being worked on; it is reset to 0 whenever the
     * queue ends, so it stays a valid index while macList is non-empty.
     */
    int deviceIndex = 0;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static int REQUEST_SCAN = 5;
    /**
     * Number of packets the file being sent splits into, a ceiling of length divided by packet
     * size; answerSendFile treats packageNum == packetCount - 1 as the last packet.
     */
    int packetCount = 0;
    private BleConnector bleConnector;
    private BleHelper bleHelper;
    private ViewDialogRegister dialog;
    /**
     * Counts weight-adjust retries for the current device; reset on success and when the device is
     * skipped after 20 failures.
     */
    private int retryCount = 0;
    //是否等待红心回复
    boolean waitingForReply = false;

    //1-发送头像,2-设置屏保,3-固件升级,4-屏保,5-检测,6-清空记录,7-上传gif
    int sendType = 0;

    /**
     * Success path for the current device. It ends the device's flow, drops its connection and
     * either connects the next queued device or closes out the batch with a summary in countText.
     */
    private void finishCurrentDevice() {
        waitingForReply = false;
        // connecting is set before the disconnect below. This keeps onLinkChanged from
        // running its own disconnect handling for this planned drop. connectBle clears it again
        // after binding the next device.
        connecting = true;
        //当前设备所有流程已经完毕
        dismissProgressDialog();

        // Only the toast differs by operation: 5 and 6 have their own text, every other type
        // reports an avatar sync.
        if (sendType == 5) {
            Toast.makeText(this, "检测成功，下一个", Toast.LENGTH_SHORT).show();
        } else if (sendType == 6) {
            Toast.makeText(this, "清空完成，下一个", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "头像同步完成，下一个", Toast.LENGTH_SHORT).show();
        }


        if (bleHelper != null) {
            //断开当前设备,避免多个蓝牙连接冲突
            bleHelper.disconnect();
        }

        // Advances to the next device; with three queued devices, leaving index 2 makes it 3,
        // which fails the <= size - 1 test and ends the batch.
        deviceIndex++;
        if (deviceIndex <= macList.size() - 1) {
            // 开始连接下一个设备
            connectBle(macList.get(deviceIndex).name);

        } else {
            //所有设备完成
            deviceIndex = 0;
            // Emptying the queue means every action button asks for a new scan before another
            // batch.
            macList.clear();

            // Positions are shown 1-based and joined by "+": failedIndexes [0, 2] becomes
            // "1+3位检测失败".
            if (failedIndexes.size() > 0) {
                StringBuilder failedText = new StringBuilder();
                for (int i = 0; i < failedIndexes.size(); i++) {
                    if (i == failedIndexes.size() - 1) {
                        failedText.append(failedIndexes.get(i) + 1).append("位检测失败");
                    } else {
                        failedText.append(failedIndexes.get(i) + 1).append("+");
                    }

                }
                countText.setText(failedText.toString());

                // Cleared after being reported so the next batch starts with no failures.
                failedIndexes.clear();
            } else {
                countText.setText("所有设备完成");

            }

        }
    }

    /**
     * Zero-based macList positions of devices skipped in this batch; filled by skipFailedDevice,
     * cleared after the end-of-batch report and on each serial-number lookup response.
     */
    List<Integer> failedIndexes = new ArrayList<>();

    /**
     * Failure path for the current device: same sequence as finishCurrentDevice, but it records
     * deviceIndex in failedIndexes and shows no toast. Called on connect timeout, connect failure,
     * 20 failed weight adjustments and a missing firmware file.
     */
    private void skipFailedDevice() {
        waitingForReply = false;
        connecting = true;
        //当前设备流程结束，记录为失败
        dismissProgressDialog();
        // Recorded before deviceIndex is incremented, so the stored value is the position of the
        // device that failed.
        failedIndexes.add(deviceIndex);

        if (bleHelper != null) {
            //断开当前设备,避免多个蓝牙连接冲突
            bleHelper.disconnect();
        }

        deviceIndex++;
        if (deviceIndex <= macList.size() - 1) {
            // 开始连接下一个设备
            connectBle(macList.get(deviceIndex).name);

        } else {
            //所有设备完成
            deviceIndex = 0;
            macList.clear();

            // Same end-of-batch summary as finishCurrentDevice; for example, a single failure at
            // index 1 shows "2位检测失败".
            if (failedIndexes.size() > 0) {
                StringBuilder failedText = new StringBuilder();
                for (int i = 0; i < failedIndexes.size(); i++) {
                    if (i == failedIndexes.size() - 1) {
                        failedText.append(failedIndexes.get(i) + 1).append("位检测失败");
                    } else {
                        failedText.append(failedIndexes.get(i) + 1).append("+");
                    }

                }
                countText.setText(failedText.toString());

                failedIndexes.clear();
            } else {
                countText.setText("所有设备完成");

            }

        }
    }

    /**
     * File in the app directory that holds the last image bytes prepared for sending; it is
     * deleted and rewritten on every sendImage.
     */
    public static final String TEMP_IMAGE_FILE_NAME = "heydo_img_tem.bin";
    /**
     * 蓝牙回调监听
     */
    private BleCallback bleCallback = new BleCallback() {
        boolean flag = false;

        // 蓝牙连接状态监听
        @Override
        protected void onConnected(boolean connected) {
            // Runs once the connector reports a live link. It loads the command table for the
            // stored cup type and starts the operation for sendType.
            super.onConnected(connected);
            if (bleHelper != null) {
                if (connected) {
                    // the command table of the cup type the operations below are sent for
                    BleConstant.initCommandTable(prefs.getInt("temporary_style"));
                    // Types 1, 2 and 7 (and any unmatched value) fall through to the final branch
                    // and send selectedBitmap.
                    if(sendType==3){
                        sendUpdateFile();
                    }else if(sendType==4){
                        // The device's reply arrives in answerDisplayMode, which ends the device
                        // when sendType is 4 and the status byte is 0.
                        bleHelper.setDisplayMode(0,false,14);
                    }else if(sendType==5){
                        bleHelper.startCheck(6);
                    }else if(sendType==6){
                        // The reply arrives in answerDeleteRecords; only a zero status moves the
                        // batch on.
                        bleHelper.deleteRecords(prefs.getInt("temporary_style"));
                    }else{
                        sendImage(selectedBitmap);

                    }


                }
            }
        }

        @Override
        protected void onDisconnectRequest() {
            // The disconnect is honoured only while the activity is resumed; otherwise the request
            // is ignored.
            super.onDisconnectRequest();

            if (isResumed()) {
                if(bleHelper!=null){
                    bleHelper.disconnect();
                }
            }
        }

        // 蓝牙连接状态改变监听
        @Override
        protected void onLinkChanged(boolean connected) {

            // All handling is skipped once the activity is destroyed, so no views or state are
            // touched after onDestroy.
            if (!isDestroyed()) {
                if (!connected) {
                    if (!connecting) {
                        // An unplanned drop cancels the pending scan timeout, so the device is not
                        // also skipped as unreachable.
                        bleCallback.removeCallbacks(scanTimeoutTask);
                        // 蓝牙断开连接
                        MainActivity.blueConnected = false;

                        if (bleHelper != null) {
                            bleHelper.disconnect();
                        }
                    }

                } else {
                    //连接成功就不需要继续扫描
                    bleHelper = bleConnector.getBleHelper();
                    bleCallback.removeCallbacks(scanTimeoutTask);
                    // 蓝牙连接成功
                    MainActivity.blueConnected = true;

                }
            }
        }

        // 蓝牙连接超时
        @Override
        protected void onConnectTimeout() {
            // Reached when the current device cannot be reached in time. The message uses the
            // 1-based position (deviceIndex 1 shows "第2个"), then the device is skipped so the
            // batch keeps going.
            super.onConnectTimeout();
            if (!isDestroyed()) {
                countText.setText("第" + (deviceIndex + 1) + "个未搜索到该设备");
                // 蓝牙连接超时
                MainActivity.blueConnected = false;
                if (bleHelper != null) {
                    bleHelper.disconnect();
                }

                bleCallback.removeCallbacks(scanTimeoutTask);
                skipFailedDevice();
            }
        }

        // 连接失败，与连接超时一样跳过该设备
        @Override
        protected void answerConnectFailed() {
            super.answerConnectFailed();
            // A failed connect takes the same path as a timeout, so the device is recorded as
            // failed and skipped.
            onConnectTimeout();
        }

        /**
         * 接收到发送文件回复红心
         * packageNum为包序号，0,1,2,3,4,5……
         **/
        @Override
        protected void answerSendFile(BleProtocol.SendFileAnswer answer) {
            // Handles per-packet acknowledgements of a file transfer. Intermediate packets update
            // the progress dialog; the last one either ends the device or sends a follow-up
            // command.
            super.answerSendFile(answer);
            if (isDestroyed()) {
                return;
            }
            Log.d(logTag, "answerSendFile--" +"obj.packageNum="+answer.packageNum+"发送文件进度-" +answer.toString());

            // Only answers whose index field is 50 are acted on; all others are logged and
            // ignored.
            if (answer.index == 50) {

                    // Packets are numbered from 0, so with packetCount 3 the packet numbered 2 is
                    // the last one.
                    if (answer.packageNum == packetCount - 1) {
                        // 最后一包发送完毕
                        dismissProgressDialog();
                        // Cup style 0 needs no follow-up and ends here; other styles send a
                        // command chosen by sendType and set waitingForReply, so the matching
                        // reply callback ends the device.
                        if (prefs.getInt("temporary_style") == 0) {
                            finishCurrentDevice();
                        } else {
                            waitingForReply = true;
                            if(sendType==3){
                                bleHelper.sendUpdateCommand(prefs.getInt("temporary_style"));
                                // Stays true until answerUpdateHeydo reports a result and clears
                                // it.
                                prefs.putBoolean("is_send_update_heydo",true);
                            }else if(sendType==1){
                                bleHelper.sendCommand(12);

                            }else if(sendType==2){
                                bleHelper.sendCommand(14);

                            }else if(sendType==7){
                                bleHelper.setDisplayMode(1,true,0);

                            }

                        }
                    } else {
                        // Multiplying by 1.0f forces float division; packageNum 5 of 20 gives 5 /
                        // 20 * 100 = 25, where integer division would give 0.
                        sendProgress = (int) (answer.packageNum * 1.0f / packetCount * 100);
                        showProgressMessage(sendProgress);
                    }

            }
        }

        /**
         * 升级结果
         * 0:完成
         * 1:电池电量低,升级失败
         * 2:升级文件损坏
         */
        @Override
        protected void answerUpdateHeydo(BleProtocol.UpdateHeydoAnswer answer) {
            // Clears the pending-update flag at once, but acts on the result only after a
            // 10-second delay. Only result 0 advances the batch; results 1 and 2 just show a toast
            // and leave deviceIndex on this device.
            Log.d(logTag, "answerUpdateHeydo-" + answer.result);
            if (isDestroyed()) {
                return;
            }
            prefs.putBoolean("is_send_update_heydo",false);
            int result = answer.result;
            // Posted on bleCallback, so onDestroy's removeCallbacksAndMessages also cancels this
            // delayed step.
            bleCallback.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (result == 0) {// 升级文件发送完成
                        finishCurrentDevice();
                    } else if (result == 1) {
                        Toast.makeText(ActivityTest2ctivity.this, "电池电量低升级失败", Toast.LENGTH_SHORT).show();

                    } else if (result == 2) {
                        Toast.makeText(ActivityTest2ctivity.this, "升级文件损坏", Toast.LENGTH_SHORT).show();

                    }
                }
            }, 10000);
        }

        @Override
        protected void answerAdjustWeight(BleMessage message) {
            super.answerAdjustWeight(message);
            Log.d("answerAdjustWeight", "answerAdjustWeight msg:" + message);
            // Only messages flagged isRight are handled. device_type 0 reads its status from
            // data[2], all other types from data[0]; a non-zero status resends adjustWeight with 0
            // or 1.
            if (message.isRight) {
                if (prefs.getInt("device_type") == 0) {
                    if (message.data[2] == 0) {
                        retryCount = 0;
                        finishCurrentDevice();

                    } else {
                        retryCount++;

                        // The 20th failed answer skips the device, so at most 19 retries are sent
                        // before giving up.
                        if (retryCount >= 20) {
                            retryCount = 0;
                            skipFailedDevice();
                        } else {
                            bleHelper.adjustWeight(0);
                        }

                    }

                } else {
                    if (message.data[0] == 0) {
                        retryCount = 0;
                        // After a successful adjustment, device_type 2 gets confirmAdjust instead
                        // of moving on here.
                        if (prefs.getInt("device_type") == 2) {
                            bleHelper.confirmAdjust();
                        } else {
                            finishCurrentDevice();

                        }

                    } else {
                        retryCount++;
                        if (retryCount >= 20) {
                            retryCount = 0;
                            skipFailedDevice();

                        } else {
                            bleHelper.adjustWeight(1);
                        }

                    }
                }
            }
        }


        @Override
        protected void answerDeleteRecords(BleMessage message) {
            super.answerDeleteRecords(message);
            // Only a zero status ends the device; any other value leaves the batch waiting on it.
            if (message.data[0] == 0) {//删除聊天记录成功
                Log.i(logTag, "answerDeleteRecords---->完成");
                finishCurrentDevice();
            }
        }

        @Override
        protected void answerDisplayMode(BleMessage message) {
            super.answerDisplayMode(message);
            // For the screensaver operation a zero status ends the device directly. For file
            // operations it ends only while waitingForReply is set, after the gif follow-up or the
            // screensaver path through answerShowJpgHead.
            if (sendType == 4) {
                if (message.data[0] == 0) {
                    finishCurrentDevice();

                }
            } else {
                // 如果已经收到串口数据回复
                if (message.data[0] == 0) {
                    if (waitingForReply) {
                        finishCurrentDevice();
                    }
                }
            }
        }


        //蜂鸣已关闭
        @Override
        protected void answerBuzzerSound(BleMessage message) {
            super.answerBuzzerSound(message);


            Log.i(logTag, "answerBuzzerSound == " + (int) message.data[0]);
            // A zero status while the link is still up shows the progress dialog and starts weight
            // adjustment with the cup style as argument; its answers are handled in
            // answerAdjustWeight.
            if (message.data[0] == 0) {
                if (bleHelper != null && bleHelper.isConnected()) {
                    showProgressDialog(false);
                    bleHelper.adjustWeight(prefs.getInt("temporary_style"));
                }
            }
        }

        @Override
        protected void answerShowJpgHead(BleMessage message) {
            super.answerShowJpgHead(message);
            Log.i(logTag, "answerShowJpgHead---------->发送文件进度-" + message.toString() + waitingForReply);
            // Acts only on a zero status after the last packet. The avatar operation (type 1) ends
            // here; others set the display mode, and answerDisplayMode ends the device because
            // waitingForReply is still true.
            if (message.data[0] == 0) {
                if (waitingForReply) {
                    if (sendType == 1) {
                        Log.i(logTag, "answerShowJpgHead---------->isType == 1");
                        finishCurrentDevice();
                    } else {
                        Log.i(logTag, "answerShowJpgHead---------->isType == 2");
                        bleHelper.setDisplayMode(1, false, 14);
                    }


                }
            }
        }


    };


    /**
     * Armed 30 seconds after each connect attempt and cancelled on link changes. If still not
     * connected it posts MSG_CONNECT_TIMEOUT to bleCallback, so the device can be skipped instead
     * of stalling the batch.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!MainActivity.blueConnected)
                bleCallback.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test2ctivity);
        title = getString(R.string.new_detail_list_title);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        BleManager.getInstance().init(getApplication());
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        prefs = CacheStore.getInstance(this);
        // Set while this screen exists and cleared in onDestroy.
        prefs.putBoolean("is_activity_detaillist", true);

        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        // When MainActivity already holds a Bluetooth link, the screen binds to it at once so
        // bleHelper is usable before any batch starts.
        if (MainActivity.blueConnected) {
            bleConnector.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });

        }
        bindClickListeners();


    }

    /**
     * Every action button needs a non-empty macList. Avatar, screensaver and gif also need
     * selectedBitmap. Each sets sendType before startSendProcess, so the connect callback sees the
     * new operation.
     */
    private void bindClickListeners() {
        btnUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                /* 开启Pictures画面Type设定为image */
                intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                /* 使用Intent.ACTION_PICK这个Action */
                intent.setAction(Intent.ACTION_PICK);
                // The picked image comes back in onActivityResult with REQUEST_PICK_IMAGE.
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipText.setVisibility(View.GONE);
                scanIntent = new Intent(ActivityTest2ctivity.this, CaptureActivity.class);
                // The scanned text comes back in onActivityResult under REQUEST_SCAN.
                startActivityForResult(scanIntent, REQUEST_SCAN);
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBitmap == null) {
                    countText.setText("请先选择图片");
                } else if (macList.size() > 0) {
                    sendType = 1;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");
                }
            }
        });

        btnSys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBitmap == null) {
                    countText.setText("请先选择图片");
                } else if (macList.size() > 0) {
                    sendType = 2;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");

                }
            }
        });
        btnGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBitmap == null) {
                    countText.setText("请先选择图片");
                } else if (macList.size() > 0) {
                    sendType = 7;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");

                }
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (macList.size() > 0) {
                    sendType = 3;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");

                }
            }
        });
        rePingbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (macList.size() > 0) {
                    sendType = 4;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");

                }
            }
        });
        reBiaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (macList.size() > 0) {
                    sendType = 5;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");

                }
            }
        });
          reDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (macList.size() > 0) {
                    sendType = 6;
                    startSendProcess();
                } else {
                    countText.setText("未扫描或所有扫描设备已上传完成，请重新扫描");

                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decodes the picked image at full size. On IOException the previous selectedBitmap is
        // kept.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {

            try {

                Log.d(logTag, "iamge uri == " + data.getData());

                selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                btnIamge.setImageBitmap(selectedBitmap);

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        // A scan result is handled whatever the resultCode, provided extras exist. A 12-character
        // string is taken as a bare address; anything else is looked up as a serial number.
        if (requestCode == REQUEST_SCAN) {
            if (data != null && data.getExtras() != null) {
                String scanResult = data.getStringExtra("extra_string");

                if (scanResult.length() == 12) {

                    addScannedMac(scanResult);
                } else {
                    queryMacBySn(scanResult);
                }
            }
        }

        // Return from the location settings screen opened in onPermissionGranted; the current
        // device is connected only if GPS is now on.
        if (requestCode == 0x9001) {
            if (isGpsEnabled()) {
                connectBle(macList.get(deviceIndex).name);
            }
        }
    }

    /**
     * Gate before connecting: it stops with a toast when the Bluetooth adapter is off. A location
     * permission already granted goes straight to onPermissionGranted. A missing one is requested
     * with code 0x9002, and the flow continues in onRequestPermissionsResult.
     */
    public void startSendProcess() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toasty.info(this, getString(R.string.new_main_please_open_blue), Toast.LENGTH_LONG,
                    true).show();
            return;
        }

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList
                    .size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, 0x9002);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 0x9002 is handled, and each permission granted in the result is passed on. A
        // denial ends the flow silently.
        switch (requestCode) {
            case 0x9002:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * On Android M and later with GPS off, it asks the user to open location settings, returning
     * through code 0x9001. Otherwise it connects the device at deviceIndex.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnabled()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.new_main_notifyTitle)
                            .setMessage(R.string.new_main_gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 0x9001);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // The click handlers only start with a non-empty macList, and deviceIndex is
                    // reset whenever the list empties, so the lookup points at a queued device.
                    connectBle(macList.get(deviceIndex).name);
                }
                break;
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return locationManager == null ? false : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows the 1-based position and stores the address under "BleMac", then connects. If
     * Bluetooth is on (or the address is "0"), it unbinds any previous link, connects with
     * auto-connect and arms the 30-second timeout. Otherwise it turns Bluetooth on and retries
     * once after 4 seconds, only if Bluetooth is then enabled.
     */
    public void connectBle(final String mac) {

        Log.i(logTag, "connectBle ---------------------> " + mac);
        countText.setText("正在连接第" + (deviceIndex + 1) + "个");
        prefs.putString("BleMac", mac);
        if ("0".equals(mac) || BleManager.getInstance().isBlueEnable()) {

            disconnectBle();
            bleConnector.setAutoConnect(true);
            bleConnector.connect(this, bleCallback);
            bleCallback.postDelayed(scanTimeoutTask, 30000);
            // Cleared after binding so that a later unplanned disconnect of this device is handled
            // in onLinkChanged.
            connecting = false;
        } else {
            BleManager.getInstance().enableBluetooth();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Logger.getInstance().info(logTag + "---->postDelayed 4000");
                    if (BleManager.getInstance().isBlueEnable()) {
                        connectBle(mac);
                    }
                }
            }, 4000);

        }

    }


    /**
     * Looks up a cup's address from its scanned serial number with an HTTP GET, passing the serial
     * as the SN query parameter. A "success" reply with an info object queues info.MAC through
     * addScannedMac. A reply without info shows a dialog, and a request error only cancels the
     * call.
     */
    private void queryMacBySn(String snCode) {

        String url = "http://www.cupdevice.example/snfindmac.php?SN=" + snCode;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                call.cancel();

            }

            @Override
            public void onResponse(String resp, int id) {

                try {
                    // Cleared on every response, before parsing, so earlier failures are dropped
                    // when a new device is added this way.
                    failedIndexes.clear();
                    JSONObject json = new JSONObject(resp);
                    if (json.getString("result").equals("success")) {
                        JSONObject info = json.optJSONObject("info");
                        if (info != null) {
                            String mac = info.getString("MAC");

                            Log.i(logTag, "mac = " + mac);
                            addScannedMac(mac);
                        } else {
                            dialog.setDialogTitle("数据库里未有这个水杯!").setChooseVisible(true).show(); // 弹出提示框
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Normalises a scanned or looked-up address and queues it. A 14-character code loses its last
     * two characters. A 12-character code gets colons, so "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF". Anything not ending as 12 or 17 characters is rejected with a toast.
     */
    public void addScannedMac(String scanResult) {

        // Upper-casing comes first because BluetoothAdapter.checkBluetoothAddress accepts only
        // upper-case hex digits.
        scanResult = scanResult.toUpperCase();

        if (scanResult.length() == 14) {
            scanResult = scanResult.substring(0, scanResult.length() - 2);
        }

        if (scanResult == null || (scanResult.length() != 12 && scanResult.length() != 17)) {
            Toast.makeText(this, getString(R.string.scanFail), Toast.LENGTH_SHORT).show();
            return;
        }

        if (scanResult.length() == 12) {

            StringBuilder sb = new StringBuilder(scanResult);
            // Each insert shifts the later characters, so positions 2, 5, 8, 11 and 14 put one
            // colon after every two hex digits.
            sb.insert(2, ":");
            sb.insert(5, ":");
            sb.insert(8, ":");
            sb.insert(11, ":");
            sb.insert(14, ":");
            scanResult = sb.toString();
        }

        if (BluetoothAdapter.checkBluetoothAddress(scanResult)) {
            Toast.makeText(this, getString(R.string.scanSuccess), Toast.LENGTH_SHORT).show();
            // Duplicates are not filtered, so scanning the same code twice queues that device
            // twice.
            DrinkGoal drinkGoal = new DrinkGoal();
            drinkGoal.name = scanResult;
            drinkGoal.hour = 0;
            macList.add(drinkGoal);
            Log.i(logTag, "macList" + macList.toString());

        } else {
            Toast.makeText(this, getString(R.string.scanFail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only while the connector is bound. bleHelper is cleared before unbinding, so the null
     * checks in the callbacks stop using the old helper.
     */
    public void disconnectBle() {
        if (bleConnector.bound) {

            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(this);
        }
    }

    /**
     * Shows status, scales the bitmap, then reconnects with a fresh connector. Once connected it
     * encodes the image for the cup style, writes it to the temp file and sends it; the packet
     * answers arrive in answerSendFile.
     */
    protected void sendImage(final Bitmap bitmap) {
        if (sendType == 1) {
            countText.setText("第" + (deviceIndex + 1) + "个正在发送头像");
        } else if (sendType == 2) {
            countText.setText("第" + (deviceIndex + 1) + "个正在设置屏保");
        } else if (sendType == 3) {
            countText.setText("第" + (deviceIndex + 1) + "个正在固件升级");
        } else {
            countText.setText("第" + (deviceIndex + 1) + "个正在上传gif");

        }


        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth, scaleHeight;
        // Width and height are scaled independently to 128×128 (style 0) or 110×110 (others), so
        // the aspect ratio is not kept: 640×480 scales by 0.2 and about 0.267, both ending at 128.
        if (prefs.getInt("temporary_style") == 0) {
            scaleWidth = 128f / width;
            scaleHeight = 128f / height;
        } else {
            scaleWidth = 110f / width;
            scaleHeight = 110f / height;
        }
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        final Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        //创建scaled的可变可复制副本
        final Bitmap scaled = tempBitmap.copy(prefs.getInt("temporary_style") == 0 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, true);

        // A new BleConnector is created for each send, and the send runs in its connect listener
        // so bleHelper is the newly bound helper.
        disconnectBle();
        bleConnector = new BleConnector();
        bleConnector.connect(this, bleCallback, new BleConnector.ConnectListener() {
            @Override
            public void onConnected() {
                bleHelper = bleConnector.getBleHelper();
                if (bleHelper.isConnected()) {
                    showProgressMessage(0);
                    byte[] imageBytes;
                    if (prefs.getInt("temporary_style") == 0) {
                        // 需要上传到红心的字节
                        ByteBuffer tempBuffer = ByteBuffer.allocate(128 * 128 * 2);
                        // 把图片的像素 拷贝到 Buffer

                        scaled.copyPixelsToBuffer(tempBuffer);

                        // 获取Java的字节数组
                        imageBytes = tempBuffer.array();

                        /** 避免字节顺序颠倒 **/
                        int j = 0x00;
                        // Swaps the two bytes of every 16-bit pixel across the whole buffer; a
                        // pixel stored as [a, b] is sent as [b, a].
                        for (int i = 0x00; i < 0x8000; i += 0x02) {
                            j = imageBytes[i];
                            imageBytes[i] = imageBytes[i + 1];
                            imageBytes[i + 1] = (byte) j;
                        }

                        // 0x3fff * 2 + 1 = 32767, the very last byte of the buffer, which is set
                        // to zero after the swap.
                        imageBytes[0x3fff * 0x02 + 0x01] = 0x00;


                        // 把没有包头的图片数据 通过 蓝牙 发送给 红心
                        packetCount = (imageBytes.length % AppConstants.bufferLarge == 0 ? imageBytes.length / AppConstants.bufferLarge : (imageBytes.length / AppConstants.bufferLarge + 1));
                    } else {
                        // 压缩
                        byte[] imageData = null;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 100; the packet count then uses the medium packet size
                        // and the actual compressed length.
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imageData = baos.toByteArray();
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (Exception e) {

                            }
                        }

                        imageBytes = imageData;
                        packetCount = (imageBytes.length % AppConstants.bufferMedium == 0 ? imageBytes.length / AppConstants.bufferMedium : (imageBytes.length / AppConstants.bufferMedium + 1));
                    }


                    // An old copy is deleted before writing. Write errors are only printed, and
                    // the send still goes ahead from the in-memory bytes.
                    File tempfile = new File(AppStorage.getAppDir(), TEMP_IMAGE_FILE_NAME);
                    if (tempfile.exists()) {
                        tempfile.delete();
                    }
                    try {
                        tempfile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        fos.write(imageBytes);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 发送头像
                    Logger.getInstance().info("test2activity---->" + prefs.getInt("temporary_style"));

                    // The first sendFile argument depends on the operation: types 1 and 2 each
                    // have their own value, and every other type uses 0.
                    if(sendType==1){
                        bleHelper.sendFile(393216, imageBytes, prefs.getInt("temporary_style"));

                    }else if(sendType==2){
                        bleHelper.sendFile(458752, imageBytes, prefs.getInt("temporary_style"));

                    }else{
                        bleHelper.sendFile(0x000000, imageBytes, prefs.getInt("temporary_style"));
                    }

                }
            }
        });


    }

    /**
     * Sends the last downloaded firmware for the stored cup style. The file name is the part of
     * the stored URL after the last '/', looked up in the app directory. The whole file is read
     * into memory and sent through bleHelper. Packet size is large for style 0, small for style 1
     * and medium for others.
     */
    public void sendUpdateFile() {
        String lastUpdateUrl = prefs.getString("lastUpdateUrl");
        String lastUpdateUrlC1 = prefs.getString("lastUpdateUrlC1");
        String lastUpdateUrlS1S = prefs.getString("lastUpdateUrlS1S");
        String[] update;
        if (prefs.getInt("temporary_style") == 0) {
            // Splitting on '/' and taking the last element turns "a/b/fw.bin" into "fw.bin".
            update = lastUpdateUrl.split("/");
        } else if(prefs.getInt("temporary_style")==1) {
            update = lastUpdateUrlC1.split("/");

        }else{
            update = lastUpdateUrlS1S.split("/");

        }

        if (update != null) {
            String fileName = update[update.length - 1];
            File heydoPic = new File(AppStorage.getAppDir(), fileName);

            InputStream is = null;
            try {
                if (prefs.getInt("temporary_style") == 0) {
                    is = new FileInputStream(heydoPic);


                    // available() serves as the file length, and the file is read in one read call
                    // into a buffer of that size.
                    int length = is.available();
                    packetCount = (length % AppConstants.bufferLarge == 0 ? length / AppConstants.bufferLarge : (length / AppConstants.bufferLarge + 1));
                    byte[] buffer = new byte[length];
                    //读取流
                    int len = is.read(buffer, 0, buffer.length);

                    Logger.getInstance().info("test2activity---->" + prefs.getInt("temporary_style"));

                    if (len != -1) {
                        if (bleHelper != null) {
                            // Styles 0 and 2+ use the same first sendFile argument; style 1 uses a
                            // different one below.
                            bleHelper.sendFile(0x370000, buffer, prefs.getInt("temporary_style"));

                        } else {
                            Toast.makeText(this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (prefs.getInt("temporary_style") == 1) {
                        Log.i(logTag, "heydoPic = " + heydoPic.getPath());
                        is = new FileInputStream(heydoPic);
                        int length = is.available();
                        packetCount = (length % AppConstants.bufferSmall == 0 ? length / AppConstants.bufferSmall : (length / AppConstants.bufferSmall + 1));
                        byte[] buffer = new byte[length];
                        //读取流
                        int len = is.read(buffer, 0, buffer.length);

                        Logger.getInstance().info("test2activity---->" + prefs.getInt("temporary_style"));

                        if (len != -1) {
                            if (bleHelper != null) {

                                bleHelper.sendFile(0x040000, buffer, prefs.getInt("temporary_style"));

                            } else {
                                Toast.makeText(this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        is = new FileInputStream(heydoPic);


                        int length = is.available();
                        packetCount = (length % AppConstants.bufferMedium == 0 ? length / AppConstants.bufferMedium : (length / AppConstants.bufferMedium + 1));
                        byte[] buffer = new byte[length];
                        //读取流
                        int len = is.read(buffer, 0, buffer.length);

                        Logger.getInstance().info("test2activity---->" + prefs.getInt("temporary_style"));

                        if (len != -1) {
                            if (bleHelper != null) {

                                bleHelper.sendFile(0x370000, buffer, prefs.getInt("temporary_style"));

                            } else {
                                Toast.makeText(this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
                        }

                    }

                }

            } catch (FileNotFoundException e) {
                // A missing firmware file shows a data error and skips the device, so the batch
                // continues with the next one; other IO errors are only printed and leave the
                // batch waiting.
                e.printStackTrace();
                Toast.makeText(this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
                skipFailedDevice();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including the skip after
                // FileNotFoundException.
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending post on bleCallback, including the scan timeout and the delayed
        // update result, so none of them runs after the screen is gone.
        bleCallback.removeCallbacksAndMessages(null);
        disconnectBle();
        prefs.putBoolean("is_activity_detaillist", false);

    }

}
