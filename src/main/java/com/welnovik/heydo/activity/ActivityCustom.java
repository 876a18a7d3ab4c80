/*
 * Settings screen for a Bluetooth cup that sets a high-temperature limit, temperature and weight
 * units, and the order of custom display items. onCreate wires three rows, each allowed only when
 * the cup is connected and the cached firmware version is recent enough, then binds through
 * BleConnector if MainActivity reports a connection and asks for the cup's status. Status replies
 * mark the cup as powered on and sync four display-item flags in CacheStore. Results from the unit
 * and UI sub-screens are sent to the cup in onActivityResult. A unit reply of 15 uploads an asset
 * file in 1024-byte packages, and the unit styles are resent after the last package.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.CoffeeDialog;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 自定义功能页面
 */
public class ActivityCustom extends HdBaseTitleActivity {

    private static final String TAG = "ActivityCustom";
    //蓝牙操作助手
    private BleHelper bleHelper;
    //蓝牙包装连接类
    private BleConnector bleConnector;
    //自定义内容弹框
    private CoffeeDialog coffeeDialog;
    //弹框文字资源
    private String[] dialogTexts;

    // 提示弹窗
    private ViewDialogRegister dialog;

    private CacheStore cacheStore;

    /**
     * 配件文件总数据包个数
     */
    private int totalPackages = 0;

    /**
     * Value shown in the high-temperature dialog. It starts at 0 and is replaced by the cached
     * "highTemperature" only when that entry is non-zero. It is treated as Celsius, since it is
     * converted with 1.8x+32 when Fahrenheit is chosen.
     */
    private int highTemperature;

    // 水杯已上报状态(开机), 之后才可设置单位
    private boolean isPowerOn;

    // 是否已请求绑定蓝牙服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title are set ahead of super.onCreate; keep this order so the base
        // onCreate runs with both already in place.
        setContentView(R.layout.activity_activity_custom);
        title = getString(R.string.actSetingTemprature);
        super.onCreate(savedInstanceState);
        dialog = new ViewDialogRegister(this,R.style.MyDialog);
        cacheStore = CacheStore.getInstance(this);
        coffeeDialog=new CoffeeDialog(this,R.style.MyDialog);
        coffeeDialog.setCanceledOnTouchOutside(false);
        //弹框的文字（自定义内容，自定义内容文字，取消，确定，高温的值）
        dialogTexts=new String[5];
        // Every slot starts as an empty string so no entry is null before
        // showHighTemperatureDialog fills them.
        for(int i =0;i<dialogTexts.length;i++){
            dialogTexts[i]="";
        }
        //高温
        findViewById(R.id.rl_custom_high_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two characters at indexes 9 and 10 of the cached version string are parsed
                // as a number, and 25 or more allows the setting. A cached value of "0" means no
                // version is known yet, and the click then does nothing.
                if (bleHelper!=null && bleHelper.isConnected()) {
                    String softVersion = cacheStore.getString("heydoSoftVersion");
                    if (!softVersion.equals("0")) {
                        String version = softVersion.substring(9,11);
                        Log.i("version",""+Integer.parseInt(version));
                        if (Integer.parseInt(version) >= 25) {
                            // A cached 0 keeps the previous field value, so the dialog can still
                            // open with 0 if nothing was ever stored.
                            if (cacheStore.getInt("highTemperature") != 0) {
                                highTemperature = cacheStore.getInt("highTemperature");
                            }
                            int shownTemperature = highTemperature;
                            if (cacheStore.getInt("unit_temperature_choose")==1) {
                                // Converts to Fahrenheit when unit choice 1 is cached. It formats
                                // to one decimal and then truncates with the cast: 60 gives 140.0,
                                // then 140, and 57 gives 134.6, then 134.
                                shownTemperature = (int)Double.parseDouble(String.format(Locale.US, "%.1f", 1.8 * highTemperature  + 32));
                            }
                            showHighTemperatureDialog(shownTemperature);
                        } else {
                            dialog.setDialogTitle(getString(R.string.actSetingVersionTip)).
                                    setChooseVisible(true).show();
                        }
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect)).
                            setChooseVisible(true).show();
                }
            }
        });

        //计量单位
        findViewById(R.id.rl_custom_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit row ignores taps until the first status reply sets isPowerOn, so units
                // cannot be changed before the cup has reported its state.
                if (!isPowerOn) {
                    return;
                }
                if (bleHelper!=null && bleHelper.isConnected()) {
                    String softVersion = cacheStore.getString("heydoSoftVersion");
                    if (!softVersion.equals("0")) {
                        String version = softVersion.substring(9,11);
                        Log.i("version",""+Integer.parseInt(version));
                        // Unit settings need version 27 or more. Request code 4 is matched in
                        // onActivityResult together with result code 5.
                        if (Integer.parseInt(version) >= 27) {
                            Intent intent = new Intent(ActivityCustom.this, ActivityUnitSetting.class);
                            //有返回值
                            startActivityForResult(intent, 4);
                        } else {
                            dialog.setDialogTitle(getString(R.string.actSetingVersionTip)).
                                    setChooseVisible(true).show();
                        }
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect)).
                            setChooseVisible(true).show();
                }
            }
        });

        //自定义ui
        findViewById(R.id.rl_custom_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null && bleHelper.isConnected()) {
                    String softVersion = cacheStore.getString("heydoSoftVersion");
                    if (!softVersion.equals("0")) {
                        String version = softVersion.substring(9, 11);
                        Log.i("version", "" + Integer.parseInt(version));
                        // Custom UI ordering needs version 28 or more. Request code 6 pairs with
                        // result code 7 in onActivityResult.
                        if (Integer.parseInt(version) >= 28) {
                            Intent intent = new Intent(ActivityCustom.this, ActivityCustomUi.class);
                            //有返回值
                            startActivityForResult(intent, 6);
                        } else {
                            dialog.setDialogTitle(getString(R.string.actSetingVersionTip)).
                                    setChooseVisible(true).show();
                        }
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect)).
                            setChooseVisible(true).show();
                }
            }
        });

        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        Log.d(TAG, "onStart is called! bind:" + bleConnector);
        // Without this flag no binding happens and bleHelper stays null, so every row shows the
        // not-connected dialog.
        if (MainActivity.blueConnected) {
            bleConnector.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    // bleHelper is set only after the connection callback, so until then clicks
                    // behave as if the cup were disconnected. The cup's status (answerStatus)
                    // opens the unit row.
                    bleHelper = bleConnector.getBleHelper();
                    bleHelper.queryStatus(cacheStore.getInt("device_type"));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG,"requestCode:"+requestCode+" resultCode:"+resultCode);
        //对返回的数据进行处理
        if (requestCode == 4 && resultCode == 5) {
            Log.i(TAG,"计量单位设置.....");
            int temperatureLast = data.getIntExtra("temperatureLast",0);
            int weightLast = data.getIntExtra("weightLast",0);
            Log.i(TAG,"temperatureLast = "+temperatureLast);
            //设置温度单位
            if (temperatureLast != cacheStore.getInt("unit_temperature_choose")) {
                cacheStore.putInt("unit_temperature_choose", temperatureLast);
                if (temperatureLast == 0) {
                    bleHelper.setTemperatureStyle(1);
                } else {
                    bleHelper.setTemperatureStyle(2);
                }
            }
            if (weightLast != cacheStore.getInt("unit_weight_choose")) {
                cacheStore.putInt("unit_weight_choose", weightLast);
                if (weightLast == 0) {
                    bleHelper.setWeightStyle(1);
                } else {
                    bleHelper.setWeightStyle(2);
                }
            }
        }
        //自定义界面顺序
        if (requestCode == 6 && resultCode == 7) {
            // Missing slots are padded with 255, the same value answerStatus treats as an unused
            // slot. For example, [0x1f, 0x14] is sent as setCustomUi(0x1f, 0x14, 255, 255), and a
            // four-entry array is sent as it is.
            int[] value = data.getIntArrayExtra("uiOrder");
            for (int i = 0; i < value.length; i++){
                Log.i(TAG,"value[i] = "+value[i]);
            }
            if (value.length == 3) {
                bleHelper.setCustomUi(value[0], value[1], value[2], 255);
            } else if (value.length == 2) {
                bleHelper.setCustomUi(value[0], value[1], 255, 255);
            } else if (value.length == 1) {
                bleHelper.setCustomUi(value[0], 255, 255, 255);
            } else {
                bleHelper.setCustomUi(value[0], value[1], value[2], value[3]);
            }
        }
    }

    /**
     * Created at construction, so it already exists when onCreate passes it to
     * bleConnector.connect.
     */
    private BleCallback bleCallback = new BleCallback() {
        @Override
        /**
         * 上报设置的模式
         */
        protected void answerStatus(final BleProtocol.StatusMessage message) {
            super.answerStatus(message);
            // The first status reply unlocks the unit row.
            isPowerOn = true;
            Log.i(TAG,"message.customOne = "+message.customOne);
            Log.i(TAG,"message.customTwo = "+message.customTwo);
            Log.i(TAG,"message.customThree = "+message.customThree);
            Log.i(TAG,"message.customFour = "+message.customFour);

            // Each known item code among the four slots sets its flag to true. Unknown codes and
            // 255 are ignored by markChoiceFlag.
            markChoiceFlag(message.customOne);
            markChoiceFlag(message.customTwo);
            markChoiceFlag(message.customThree);
            markChoiceFlag(message.customFour);

            // Flags are cleared only when slot two, three or four holds 255. With all four slots
            // filled, the flags set above are left as they are.
            if (message.customTwo == 255 || message.customThree == 255 || message.customFour == 255) {
                resetUnusedChoices(message.customOne,message.customTwo,message.customThree,message.customFour);
            }
        }

        @Override
        protected void answerHighTemperature(final BleMessage msg) {
            super.answerHighTemperature(msg);
            Log.d("answerHighTemperature", "answerHighTemperature msg:" + msg);
            // Replies with isRight false are ignored silently. A first data byte of 0 means
            // success, and any other byte shows the failure dialog.
            if (msg.isRight) {
                if (msg.data[0]==0) {
                    Log.d("answerHighTemperature", "" + (int) msg.data[0]);
                    dialog.setDialogTitle(getString(R.string.setSuccess)).
                            setChooseVisible(true).show();
                }else {
                    dialog.setDialogTitle(getString(R.string.setFail)).
                            setChooseVisible(true).show();
                }
            }
        }

        @Override
        protected void onTemperatureStyleAnswer(final BleMessage msg) {
            super.onTemperatureStyleAnswer(msg);
            Log.d(TAG, "answerTemperatureStyle msg:" + msg);
            // 0 is success and closes any open progress dialog. 15 means the cup lacks the
            // accessory file, so the file is uploaded and the styles are resent once the upload
            // finishes. Any other value is a plain failure.
            if (msg.data[0] == 0) {
                Log.i(TAG,"温度格式设置成功");
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }
                dialog.setDialogTitle(getString(R.string.setSuccess)).
                        setChooseVisible(true).show();
            } else if (msg.data[0] == 15) {
                Log.i(TAG,"温度格式设置失败，附件不存在");
                if (!isProgressShowing()) {
                    showCancelableProgressDialog();
                }
                // loadAccessoryFile returns early once the file has been sent, so if both the
                // temperature and the weight replies report 15, the upload still happens only
                // once.
                loadAccessoryFile();
            } else {
                Log.i(TAG,"温度格式设置失败");
                dialog.setDialogTitle(getString(R.string.setFail)).
                        setChooseVisible(true).show();
            }
        }

        @Override
        protected void onWeightStyleAnswer(final BleMessage msg) {
            super.onWeightStyleAnswer(msg);
            Log.d(TAG, "answerWeightStyle msg:" + msg);
            if (msg.data[0] == 0) {
                Log.i(TAG,"水量设置成功");
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }
                dialog.setDialogTitle(getString(R.string.setSuccess)).
                        setChooseVisible(true).show();
            } else if (msg.data[0] == 15) {
                Log.i(TAG,"水量格式设置失败，附件不存在");
                // Unlike the temperature branch, this shows the progress dialog without first
                // checking whether one is already showing.
                showCancelableProgressDialog();
                loadAccessoryFile();
            } else {
                Log.i(TAG,"水量格式设置失败");
                dialog.setDialogTitle(getString(R.string.setFail)).
                        setChooseVisible(true).show();
            }
        }

        @Override
        protected void answerSendFile(final BleProtocol.SendFileAnswer obj) {
            super.answerSendFile(obj);
            Log.d(TAG, "answerSendFile--obj.packageNum=" + obj.packageNum + "发送文件进度-" + obj.toString());
            // Late replies that arrive after the activity is destroyed are dropped, so no dialog
            // is shown on a dead window.
            if (isDestroyed()) {
                return;
            }
            // Index 0x32 marks an accepted package. When packageNum reaches totalPackages - 1 (3
            // for a 4-package file), both unit styles are resent from the cache as choice + 1, so
            // the cup can apply them now that the file exists.
            if (obj.index == 0x32) {
                if (obj.packageNum == totalPackages - 1) {
                    Log.i(TAG,"完成了");
                    Log.i(TAG,"totalPackage - 1 = "+(totalPackages-1));
                    if(bleHelper != null){
                        Log.i(TAG,"state = "+(cacheStore.getInt("unit_temperature_choose")+1));
                        Log.i(TAG,"文件是否发送成功 = "+obj.isSuccess);
                        bleHelper.setTemperatureStyle(cacheStore.getInt("unit_temperature_choose")+1);
                        bleHelper.setWeightStyle(cacheStore.getInt("unit_weight_choose")+1);
                    } else {
                        dismissProgressDialog();
                        dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).
                                setChooseVisible(true).show();
                    }
                }
            } else {
                // Any other index is a failure. It resets accessoryLoaded so that a later reply of
                // 15 can start the upload again.
                accessoryLoaded = false;
                dismissProgressDialog();
                dialog.setDialogTitle(getString(R.string.setFail)).
                        setChooseVisible(true).show();
            }

        }

        @Override
        protected void answerCustomUiShow(BleMessage msg) {
            super.answerCustomUiShow(msg);
            Log.d(TAG, "answerCustomUiShow msg:" + msg);
            // A first data byte of 0 confirms the new display order, and any other byte shows the
            // failure dialog.
            if (msg.data[0]==0) {
                Log.i(TAG,"自定义界面设置成功");
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }
                dialog.setDialogTitle(getString(R.string.setSuccess)).
                        setChooseVisible(true).show();
            }else {
                Log.i(TAG,"自定义界面设置失败");
                dialog.setDialogTitle(getString(R.string.setFail)).
                        setChooseVisible(true).show();
            }
        }
    };

    /**
     * 配件文件是否已读取
     */
    boolean accessoryLoaded = false;

    /**
     * The flag is set before sendStream, so repeated triggers during an upload do not reopen the
     * asset. If opening the asset throws, the flag stays false and the next trigger tries again.
     * It is also cleared by a failed package reply or by the back key.
     */
    public void loadAccessoryFile() {
        if (accessoryLoaded) {
            return;
        }
        String filePath = "accessory.bin";
        try {
            InputStream inputStream = getAssets().open(filePath);// 读取assets下的升级文件
            accessoryLoaded = true;
            sendStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "读取资源文件失败---");
        }
    }

    /**
     * 发送文件流到水杯
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored"})
    private void sendStream(InputStream inputStream) {
        try {
            // available() is taken as the whole size of the asset stream. The whole file is read
            // into one buffer.
            int count = inputStream.available();
            Log.i(TAG,"count = "+count);
            // Rounds the size up to whole 1024-byte packages. For example, 2500 bytes give 2 full
            // packages plus a remainder of 452, so 3 packages. 2048 bytes give exactly 2 packages.
            totalPackages = count % 1024 == 0 ? count / 1024 : count / 1024 + 1;
            byte[] buffer = new byte[count];
            // A single read call is made, and only a result of -1 is treated as bad data.
            int readCount = inputStream.read(buffer, 0, buffer.length);
            if (readCount != -1) {
                if (bleHelper != null) {
                    Log.i(TAG,"发送升级文件到水杯---"+ BleProtocol.toHexString(buffer));
                    // The whole buffer goes to the cup in one call, tagged with the cached
                    // device_type. answerSendFile then reports progress package by package.
                    bleHelper.sendFile(4149248, buffer, cacheStore.getInt("device_type"));
                } else {
                    Toast.makeText(ActivityCustom.this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ActivityCustom.this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG,"文件未找到");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG,"写入文件失败");
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a failed read or send.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示高温提示窗
     * @param hightTemperature 高温值
     */
    public void showHighTemperatureDialog(int hightTemperature){
        // Mode 6 and the five texts (title, tip, cancel, confirm, value) configure the dialog. The
        // value slot holds the temperature already converted for display. bleHelper is passed
        // along, so the dialog gets it even if it is still null.
        coffeeDialog.setMode(6);
        dialogTexts[0] = getString(R.string.custom_high_temp);
        dialogTexts[1] = getString(R.string.actSetingTempratureTip);
        dialogTexts[2] = getString(R.string.DialogContentBack);
        dialogTexts[3] = getString(R.string.DialogContentSure);
        dialogTexts[4] = ""+hightTemperature;
        coffeeDialog.setData(dialogTexts, bleHelper);
        coffeeDialog.show();
    }

    @Override
    protected void onBackKeyPressed() {
        super.onBackKeyPressed();
        // Leaving by the back key abandons any upload. Clearing the flag lets a later visit upload
        // again, and the progress dialog is closed before the send is cancelled.
        accessoryLoaded = false;
        if (isProgressShowing()) {
            dismissProgressDialog();
        }
        if (bleHelper != null) {
            bleHelper.cancelFileSend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding runs only if a bind took place. Nulling bleHelper afterwards makes
        // answerSendFile show the not-connected message instead of sending to a released helper.
        if (bleConnector != null && bleConnector.bound) {
            // Unbinding happens whenever a connection was requested in onCreate.
            bleConnector.unbind(this);
            bleHelper = null;
        }
        // The prompt dialog is dismissed so it does not outlive the activity's window.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 标记选择的项
     */
    private void markChoiceFlag(int choice){
        // Maps the four known item codes to their cached flags. It only ever sets flags to true,
        // and clearing is left to resetUnusedChoices.
        switch (choice){
            case 0x1f:
                cacheStore.putBoolean("is_desktop_choose",true);
                break;
            case 0x14:
                cacheStore.putBoolean("is_drink_choose",true);
                break;
            case 0x0f:
                cacheStore.putBoolean("is_water_temp_choose",true);
                break;
            case 0x11:
                cacheStore.putBoolean("is_water_ppm_choose",true);
                break;
            default:
                break;
        }
    }

    /**
     * 重置没选中的选项标识
     */
    private void resetUnusedChoices(int oneChoice,int twoChoice,int threeChoice,int fourChoice){
        // Starts from all four known item codes and removes each one that appears in any slot. The
        // flags of the codes left over are set to false.
        List<Integer> list = new ArrayList<>();
        list.add(0x1f);
        list.add(0x14);
        list.add(0x0f);
        list.add(0x11);

        for (int i = 0; i < list.size(); i++){
            if (oneChoice == list.get(i)) {
                // Stepping i back re-checks the element that shifted into this index after the
                // removal, so adjacent matches are not skipped.
                list.remove(i);
                i--;
            }else if(twoChoice == list.get(i)){
                list.remove(i);
                i--;
            } else if(threeChoice == list.get(i)){
                list.remove(i);
                i--;
            } else if(fourChoice == list.get(i)){
                list.remove(i);
                i--;
            }
        }
        Log.i(TAG,"list = "+list.toString());

        // Example: slots 0x1f, 0x0f, 255, 255 leave [0x14, 0x11], which clears the drink and
        // water-ppm flags while desktop and water-temp stay true.
        if (list.size() > 0) {
            for (int j = 0; j < list.size(); j++){
                if (0x1f == list.get(j)) {
                    cacheStore.putBoolean("is_desktop_choose",false);
                }else if (0x14 == list.get(j)) {
                    cacheStore.putBoolean("is_drink_choose",false);
                }else if (0x0f == list.get(j)) {
                    cacheStore.putBoolean("is_water_temp_choose",false);
                }else if (0x11 == list.get(j)) {
                    cacheStore.putBoolean("is_water_ppm_choose",false);
                }
            }
        }
    }
}
