/*
 * Shows two temperature-unit rows and two volume-unit rows, marks the stored choice in each pair,
 * and lets a tap move the check mark. What saving does depends on the stored device_type. For type
 * 1 the choices go straight into CacheStore. For the other types they are sent to the cup through
 * a BleHelper that onStart obtains asynchronously from BleConnector, and bleCallback stores them
 * only when a reply carries a 0x00 status. For type 0 the temperature style goes first and the
 * volume style follows its acknowledgement. A 0x0f reply uploads the accessory.bin asset and
 * retries the pending style after the last packet. Success posts a refresh_unit event and shows a
 * dialog whose confirm button closes the screen.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.simple.eventbus.EventBus;

public class ActivityUnitSetting extends HdBaseTitleActivity {

    private static final String TAG = "ActivityUnitSetting";
    @BindView(R.id.unit_setting_img_centigrade)
    ImageView unitSettingImgCentigrade;
    @BindView(R.id.unit_setting_rl_centigrade)
    RelativeLayout unitSettingRlCentigrade;
    @BindView(R.id.unit_setting_img_fahrenheit)
    ImageView unitSettingImgFahrenheit;
    @BindView(R.id.unit_setting_rl_fahrenheit)
    RelativeLayout unitSettingRlFahrenheit;
    @BindView(R.id.unit_setting_img_milliliter)
    ImageView unitSettingImgMilliliter;
    @BindView(R.id.unit_setting_rl_milliliter)
    RelativeLayout unitSettingRlMilliliter;
    @BindView(R.id.unit_setting_img_ounce)
    ImageView unitSettingImgOunce;
    @BindView(R.id.unit_setting_rl_ounce)
    RelativeLayout unitSettingRlOunce;
    @BindView(R.id.unit_setting_rl_temp)
    RelativeLayout unitSettingRlTemp;

    /**
     * Null until BleConnector reports a connection, and set back to null in onDestroy; the save
     * and upload paths check it and show a not-connected message instead.
     */
    private BleHelper bleHelper;
    private BleConnector bindHelper;

    /**
     * The four view arrays and two id arrays are index-aligned: slot 0 is centigrade or milliliter
     * and slot 1 is fahrenheit or ounce. The click listeners rely on row i, id i and image i
     * belonging together.
     */
    ImageView[] tempImages;
    ImageView[] weightImages;
    View[] tempRows;
    View[] weightRows;
    int[] tempRowIds;
    int[] weightRowIds;

    /**
     * Zero-based indexes into those pairs, starting from the stored preference; they are written
     * back to CacheStore only after a successful save, so leaving without saving keeps the stored
     * units.
     */
    int temperatureChoice = 0;
    int weightChoice = 0;
    private CacheStore prefs;

    private ViewDialogRegister dialog;
    /**
     * 0 until a 0x0f reply arrives; then 1 means the temperature style is retried after the
     * accessory upload, and 2 means the weight style is retried.
     */
    int pendingAccessoryMode = 0;
    /**
     * Receives the cup's replies for this screen; onStart hands this callback to the connection.
     */
    private BleCallback bleCallback = new BleCallback() {
        @Override
        protected void answerSendFile(BleProtocol.SendFileAnswer obj) {
            super.answerSendFile(obj);
            Log.d(TAG, "answerSendFile--obj.packageNum=" + obj.packageNum+"发送文件进度-"+obj.toString());
            // Upload replies can still arrive after the screen is gone, so nothing is shown in
            // that case.
            if (isActivityDestroyed()) {
                return;
            }
            // Only replies whose index is 50 count as upload progress; a reply with any other
            // index shows the failure dialog straight away.
            if (obj.index==50) {
                // packageNum is zero-based, so with packetCount 3 the reply with packageNum 2 is
                // the last one and triggers the retry; earlier packets only log.
                if (obj.packageNum == packetCount - 1) {
                    if (bleHelper !=null) {
                        Log.i(TAG, "文件是否发送成功 = " + obj.isSuccess);
                        if (pendingAccessoryMode == 1) {
                            // A successful temperature retry continues into the weight style from
                            // onTemperatureStyleAnswer, so the whole chain still runs.
                            bleHelper.setTemperatureStyle(temperatureChoice+1);
                        }else if (pendingAccessoryMode == 2) {
                            bleHelper.setWeightStyle(weightChoice+1);
                        }
                    }else {
                        dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                                .setChooseVisible(true)
                                .show();
                    }
                }
            }else {
                dialog.setDialogTitle(getString(R.string.setFail))
                        .setChooseVisible(true)
                        .show();
            }
        }

        @Override
        protected void onTemperatureStyleAnswer(BleMessage msg) {
            if (destroyed)
                return;
            Log.d(TAG, "answerTemperatureStyle msg:" + msg);
            // The first data byte is a status: 0x00 takes the success path, 0x0f starts the
            // accessory upload, and anything else shows the sync-failed dialog.
            if(msg.data[0] == 0x00) {
                Log.i(TAG, "温度格式设置成功");
                // The temperature choice is saved here, before the weight style is even sent, so a
                // later weight failure still leaves the new temperature stored.
                prefs.putInt("unit_temperature_choose",temperatureChoice);
                // The two styles are sent one after another. The weight style goes out only after
                // the temperature style is acknowledged, and the chain ends in onWeightStyleAnswer.
                bleHelper.setWeightStyle(weightChoice + 1);
            }else if(msg.data[0] == 0x0f){
                // accessory missing on the cup: upload it, then retry the temperature style
                Log.i(TAG, "温度格式设置失败，附件不存在");
                pendingAccessoryMode = 1;
                loadAccessoryFile();
            }else {
                Log.i(TAG, "温度格式设置失败");
                dialog.setDialogTitle(getString(R.string.new_cup_setting_sync_failed))
                        .setChooseVisible(true)
                        .show();
            }

        }

        @Override
        protected void onWeightStyleAnswer(BleMessage msg) {
            if (destroyed) {
                return;
            }
            Log.d(TAG, "answerWeightStyle msg:" + msg);
            if (msg.data[0] == 0x00) {
                   Log.i(TAG, "水量设置成功");
                // The progress dialog opened in onRightBtnClick is closed here, on the final
                // acknowledgement of the chain.
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }
                prefs.putInt("unit_weight_choose", weightChoice);
                // Delivers the Integer 2 to subscribers registered on the simple EventBus under
                // the tag refresh_unit.
                EventBus.getDefault().post(2, "refresh_unit");
                // Confirming this dialog dismisses it and finishes the activity.
                dialog.setDialogTitle(getString(R.string.setSuccess))
                        .setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityUnitSetting.this.finish();
                            }
                        }).show();

            }else if(msg.data[0] == 0x0f){
                // accessory missing on the cup: upload it, then retry the weight style
                Log.i(TAG, "温度格式设置失败，附件不存在");
                pendingAccessoryMode = 2;
                loadAccessoryFile();
            }else {
                Log.i(TAG, "水量格式设置失败");
                dialog.setDialogTitle(getString(R.string.new_cup_setting_sync_failed))
                        .setChooseVisible(true)
                        .show();
            }

        }

        @Override
        protected void onUnitMessage(BleMessage msg) {
            super.onUnitMessage(msg);
            // Unlike the style answers, this handler stores both choices at once on a 0x00 status
            // and has no other branch, so any other status is ignored.
            if (msg.data[0] == 0X00) {
                prefs.putInt("unit_temperature_choose", temperatureChoice);
                prefs.putInt("unit_weight_choose", weightChoice);
                EventBus.getDefault().post(2, "refresh_unit");
                dialog.setDialogTitle(getString(R.string.setSuccess))
                        .setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityUnitSetting.this.finish();
                            }
                        }).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set, the views are bound and title is assigned before super.onCreate, so
        // all of them are in place when the base class's onCreate runs.
        setContentView(R.layout.activity_activity_unit_setting);
        ButterKnife.bind(this);
        title = getString(R.string.title_unit_setting);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(true);
        // The right title button becomes the save action; its width and height become wrap_content
        // so it sizes to the save text.
        rightButton.setText(R.string.save);
        ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(lp);
        // prefs must be set before initViews, which reads device_type and the stored choices from
        // it.
        prefs = CacheStore.getInstance(ActivityUnitSetting.this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);

        initViews();
        initRowTouch();
    }

    private void initViews() {

        // Device types 0 and 2 show the temperature section; any other value hides its header and
        // both rows, yet the temperature choice is still loaded and, for type 1, saved.
        if ((prefs.getInt("device_type")==0)||(prefs.getInt("device_type")==2)){
            unitSettingRlTemp.setVisibility(View.VISIBLE);
            unitSettingImgCentigrade.setVisibility(View.VISIBLE);
            unitSettingImgFahrenheit.setVisibility(View.VISIBLE);
        }else {
            unitSettingRlTemp.setVisibility(View.GONE);
            unitSettingRlCentigrade.setVisibility(View.GONE);
            unitSettingRlFahrenheit.setVisibility(View.GONE);
        }

        tempImages = new ImageView[]{unitSettingImgCentigrade, unitSettingImgFahrenheit};
        weightImages = new ImageView[]{unitSettingImgMilliliter, unitSettingImgOunce};
        tempRows = new View[]{unitSettingRlCentigrade, unitSettingRlFahrenheit};
        weightRows = new View[]{unitSettingRlMilliliter, unitSettingRlOunce};
        tempRowIds = new int[]{
                R.id.unit_setting_rl_centigrade,
                R.id.unit_setting_rl_fahrenheit};
        weightRowIds = new int[]{
                R.id.unit_setting_rl_milliliter,
                R.id.unit_setting_rl_ounce};
        // The stored index must be 0 or 1; any other value overruns these two-element arrays and
        // throws ArrayIndexOutOfBoundsException.
        selectTemperature(prefs.getInt("unit_temperature_choose"));
        selectWeight(prefs.getInt("unit_weight_choose"));
        // One listener instance serves both rows of a pair and tells them apart by view id.
        TemperatureClickListener temperatureClickListener = new TemperatureClickListener();
        for (int i = 0; i < tempRows.length; i++) {
            Log.d(TAG, "setOnClickListener");
            tempRows[i].setOnClickListener(temperatureClickListener);
        }
        WeightClickListener weightClickListener = new WeightClickListener();
        for (int i = 0; i < weightRows.length; i++) {
            Log.d(TAG, "setOnClickListener");
            weightRows[i].setOnClickListener(weightClickListener);
        }
    }

    private void initRowTouch() {
        CommonUtils.addPressAlphaEffect(unitSettingRlCentigrade);
        CommonUtils.addPressAlphaEffect(unitSettingRlFahrenheit);
        CommonUtils.addPressAlphaEffect(unitSettingRlMilliliter);
        CommonUtils.addPressAlphaEffect(unitSettingRlOunce);
    }

    /**
     * Only sets the check image and never clears the other row, so it relies on the other image
     * starting without one.
     */
    private void selectTemperature(int index) {
        temperatureChoice = index;
        tempImages[index].setImageResource(R.mipmap.units_setting_icon_selected_n);
    }

    private void selectWeight(int index) {
        weightChoice = index;
        weightImages[index].setImageResource(R.mipmap.units_setting_icon_selected_n);
    }

    @Override
    protected void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // Type 0 sends two separate style commands chained through bleCallback. The +1 turns the
        // zero-based index into the value sent: choice 0 goes out as 1, choice 1 as 2.
        if (prefs.getInt("device_type") == 0) {
            if (bleHelper == null) {
                Toast.makeText(ActivityUnitSetting.this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                return;
            }
            showCancelableProgressDialog();
            bleHelper.setTemperatureStyle(temperatureChoice+1);
        } else if (prefs.getInt("device_type") == 1) {
            // Type 1 never touches Bluetooth: both choices are stored at once and the success
            // dialog is shown.
            prefs.putInt("unit_temperature_choose", temperatureChoice);
            prefs.putInt("unit_weight_choose", weightChoice);
            dialog.setDialogTitle(getString(R.string.setSuccess))
                    .setChooseVisible(true)
                    .setCertainListener(new ViewDialogRegister.ClickListener() {
                        @Override
                        public void onClick(ViewDialogRegister dialog) {
                            dialog.dismiss();
                            ActivityUnitSetting.this.finish();
                        }
                    }).show();
        } else {
            // Each stored boolean becomes 0 or 1; for example, heighSafe true and lightScreen
            // false lead to setDisplayMode(1, temperatureChoice, weightChoice, 0, 2).
            int heighSafe = 0;
            if (prefs.getBoolean("heighSafe")) {
                heighSafe = 1;
            }
            int lightScreen = 0;
            if (prefs.getBoolean("lightScreen")) {
                lightScreen = 1;
            }
            Log.i(TAG, "temperatureLast -----> " + temperatureChoice);
            Log.i(TAG, "weightLast -----> " + weightChoice);
            Log.i(TAG, "lightScreen -----> " + lightScreen);
            if (bleHelper != null) {
                // Here the choices are passed zero-based, unlike the +1 used for the style
                // commands.
                bleHelper.setDisplayMode(heighSafe, temperatureChoice, weightChoice, lightScreen, 2);
            } else {
                Toast.makeText(ActivityUnitSetting.this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
            }

        }
    }




    /**
     * Uploads the accessory.bin asset to the cup. The replies arrive in answerSendFile, which
     * resends the pending style after the last packet.
     */
    public void loadAccessoryFile() {

        InputStream in = null;
        try {
            in = getAssets().open ("accessory.bin");
            accessoryLoaded = true;
            sendStream (in);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "读取资源文件失败---");
        }
    }

    boolean accessoryLoaded = false;
    /**
     * Reads the whole stream into one array, works out how many 1024-byte packets it spans, and
     * hands the array to bleHelper.sendFile in a single call; the packet count is kept for
     * answerSendFile.
     */
    private void sendStream (InputStream in) {
        try {
            // The size comes from available(), and one read call below fills the array.
            int count  = in.available();
            Log.i(TAG, "count = " + count);
            byte[] data = new byte[count];
            // the file is sent in 1024-byte packets
            if (count % 1024 == 0) {
                // For example, 2048 bytes give 2 packets and 2500 bytes give 3. answerSendFile
                // uses this count to recognise the final packet.
                packetCount = count / 1024;
            }else {
                // Rounds up for a partial last packet: 1025 bytes give 1025 / 1024 = 1, plus 1,
                // which is 2 packets.
                packetCount = count / 1024 + 1;
            }

            int readLength = in.read (data, 0, data.length);
            if (readLength != -1) {
                if (bleHelper != null) {
                    Log.i(TAG, "发送升级文件到水杯---" + BleProtocol.toHexString(data));
                    // bleHelper receives the whole array in one call; packetCount is used only to
                    // recognise the last reply.
                    bleHelper.sendFile(0X3F5000, data, 0);
                }else {
                    Toast.makeText(ActivityUnitSetting.this, R.string.str_error_bluetooth_notconnect, Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(ActivityUnitSetting.this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "文件未找到");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "写入文件失败");
            e.printStackTrace();
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class WeightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Scans every row id rather than stopping at the match; tapping the row that is
            // already checked changes nothing.
            for (int i = 0; i < weightRows.length; i++) {
                if (v.getId() == weightRowIds[i]) {
                    if (weightChoice != i) {
                        // The old check image is cleared before the new one is set, which keeps
                        // exactly one checked image per pair.
                        weightImages[weightChoice].setImageDrawable(null);
                        weightImages[i].setImageResource(R.mipmap.units_setting_icon_selected_n);
                        weightChoice = i;
                    }
                }
            }
        }
    }

    private class TemperatureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < tempRows.length; i++) {
                if (v.getId() == tempRowIds[i]) {
                    if (temperatureChoice != i) {
                        // Same swap as for weight: clear the current temperature check, then mark
                        // the tapped row.
                        tempImages[temperatureChoice].setImageDrawable(null);
                        tempImages[i].setImageResource(R.mipmap.units_setting_icon_selected_n);
                        temperatureChoice = i;
                    }
                }
            }
        }
    }

    /**
     * Set by sendStream before any upload reply is expected; it stays 0 until then.
     */
    private int packetCount = 0;
    @Override
    protected void onStart() {
        super.onStart();
        // The connector is created once and reused across later onStart calls.
        if (bindHelper == null) {
            bindHelper = new BleConnector();
        }
        Log.d(TAG, "onStart is called! bind:" + bindHelper);
        // Connects only when MainActivity reports a Bluetooth connection; otherwise bleHelper
        // stays null, and saving on any device type other than 1 shows the not-connected toast.
        if (MainActivity.blueConnected) {
            bindHelper.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    // bleHelper is set only here, asynchronously, so a save tapped before this
                    // runs is refused as not connected.
                    bleHelper = bindHelper.getBleHelper();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind() is called once bound, even if onConnected has not set bleHelper yet.
        if (bindHelper != null && bindHelper.bound) {
            bindHelper.unbind(ActivityUnitSetting.this);
            // Clearing bleHelper makes any later path that checks it treat the cup as not
            // connected.
            bleHelper = null;
        }
    }
}
