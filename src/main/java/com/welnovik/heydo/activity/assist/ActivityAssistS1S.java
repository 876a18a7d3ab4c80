/*
 * Shows the cup's assist screen: three reminder entries that open ActivityAssistSet, plus a switch
 * and an entry for a low water temperature reminder. On create it binds the views and paints the
 * switch from the cached take_temp_choose flag. If the cup is connected, it also binds through
 * BleConnector, empties table a09 and asks the cup for its alarm groups under a progress dialog
 * with a 30 second timeout. Replies arrive in bleCallback: alarm data is decoded by
 * parseAlarmGroups into a09, the remind byte updates the CacheStore keys, and set replies show a
 * result dialog. The threshold is cached in Celsius and converted to Fahrenheit only for display.
 */
package com.welnovik.heydo.activity.assist;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleByteUtil;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityAssistS1S extends HdBaseTitleActivity {

    protected final static String TAG = "ActivityAssistS1S";
    @BindView(R.id.assist_normal)
    RelativeLayout assistNormal;
    @BindView(R.id.assist_slimming)
    RelativeLayout assistSlimming;
    @BindView(R.id.assist_takePills)
    RelativeLayout assistTakePills;
    @BindView(R.id.assist_takeTemp)
    RelativeLayout assistTakeTemp;
    @BindView(R.id.assist_takeTemp_view)
    View assistTakeTempView;
    @BindView(R.id.remind_text)
    TextView remindText;
    @BindView(R.id.timerIv)
    ImageView timerIv;


    /**
     * Created lazily in syncTimerWithDevice, which onCreate always calls; bleHelper is set only in
     * onConnected and cleared on unbind, so the dialog and turn-off paths check it for null before
     * sending.
     */
    BleConnector bleConnectManager;
    BleHelper bleHelper;

    private View[] assistViews;
    protected Intent intent;
    private CacheStore prefs;
    private ViewDialogRegister dialog;

    /**
     * Threshold shown in the dialog: the cached Celsius value, or its Fahrenheit form when that
     * unit is chosen; it keeps its previous value whenever the cache holds 0.
     */
    private int waterTempValue; //低温提醒温度

    private String tempUnit; //温度单位

    /**
     * Set after a turn-off request is sent and cleared just before a new threshold is sent; while
     * set, a success reply resets the cached threshold to 36, the value an offset of 0 encodes.
     */
    private boolean waterTempLowPending = false;

    /**
     * Raised by parseAlarmGroups when a group's low nibble is not 4, 5 or 6; after the loop it
     * triggers one syncAlarms call and is reset.
     */
    private boolean noChooseTypeFound = false; //收到了未选择类型的闹钟

    /**
     * Reused for every alarm group: only hour, minute and second are overwritten, so the date part
     * stays that of when the activity was built.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Captured once; only its raw offset is used, which leaves daylight saving out.
     */
    private TimeZone timeZone = TimeZone.getDefault(); //当前时区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, binding and title come before super.onCreate; the bound views must exist before
        // refreshTimerSwitch and initListeners touch them.
        setContentView(R.layout.dark_act_assist);
        ButterKnife.bind(this);
        title = getString(R.string.actAssistTip);
        super.onCreate(savedInstanceState);
        prefs = new CacheStore(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);


        refreshTimerSwitch();

        initListeners();
        setupViewStyles();
        syncTimerWithDevice();//同步闹钟
    }

    //刷新温度提醒开关图标
    private void refreshTimerSwitch() {
        // Reads only the cache, so answerGetRemindTemp calls it again after writing the cup's
        // state.
        if (prefs.getBoolean("take_temp_choose")) {
            timerIv.setImageResource(R.drawable.dark_switch_on_3x);
        } else {
            timerIv.setImageResource(R.drawable.dark_switch_off_3x);
        }
    }

    private void initListeners() {
        // The order here fixes the type extra sent by AssistItemClickListener: 0 normal, 1
        // slimming, 2 take pills. assistTakeTemp is left out and gets its own listener below.
        assistViews = new View[]{assistNormal, assistSlimming, assistTakePills};
        AssistItemClickListener assistListener = new AssistItemClickListener();
        for (int i = 0; i < 3; i++) {
            assistViews[i].setOnClickListener(assistListener);
        }

        timerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果连接,去切换
                if (MainActivity.blueConnected) {
                    // 0 in the cache means no stored threshold, so waterTempValue and tempUnit
                    // keep whatever they held before.
                    if (prefs.getInt("is_water_temp_low") != 0) { //共享参数里面获取保存的数据
                        waterTempValue = prefs.getInt("is_water_temp_low");
                        tempUnit = "℃";
                    }
                    if (prefs.getInt("unit_temperature_choose") == 1 && waterTempValue != 0) {
                        // Example: 40 °C gives 1.8 × 40 + 32 = 104.0, formatted as "104.0" and cut
                        // to 104; 37 °C gives 98.6 and is shown as 98, since the fraction is
                        // dropped, not rounded.
                        double temp = 1.8 * waterTempValue + 32;
                        waterTempValue = (int) Double.parseDouble(String.format(Locale.US, "%.1f", temp));
                        tempUnit = "℉";
                    }

                    // Turning off flips the icon and cache at once, before the cup answers;
                    // turning on goes through the dialog and only takes effect after valid input.
                    if (prefs.getBoolean("take_temp_choose")) { //保存的是打开的
                        timerIv.setImageResource(R.drawable.dark_switch_off_3x);
                        prefs.putBoolean("take_temp_choose", false); //set开关 false
                        turnOffWaterTempLow(); //关闭温度提醒
                    } else {
                        showWaterTempLowDialog();
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect)).setChooseVisible(true).show();
                }
            }});

        assistTakeTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.blueConnected){
                    // Acts only when the reminder is already on, to edit its threshold; when it is
                    // off, a tap here does nothing even while connected.
                    if (prefs.getBoolean("take_temp_choose")) {

                        if (prefs.getInt("is_water_temp_low") != 0) {
                            waterTempValue = prefs.getInt("is_water_temp_low");
                        }
                        // Unlike the switch handler, the unit is reset to ℃ on every tap before
                        // the Fahrenheit check.
                        tempUnit = "℃";
                        if (prefs.getInt("unit_temperature_choose") == 1 && waterTempValue != 0) {
                            double temp = 1.8 * waterTempValue + 32;
                            waterTempValue = (int) Double.parseDouble(String.format(Locale.US, "%.1f", temp));
                            tempUnit = "℉";
                        }
                        showWaterTempLowDialog();
                    }
                }else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect)).setChooseVisible(true).show();
                }

            }
        });
    }

    private void setupViewStyles() {
        CommonUtils.addPressAlphaEffect(assistNormal);

        CommonUtils.addPressAlphaEffect(assistSlimming);

        CommonUtils.addPressAlphaEffect(assistTakePills);

        CommonUtils.addPressAlphaEffect(assistTakeTemp);
    }

    private void syncTimerWithDevice() {//从杯子读取闹钟数据
        // Kept across calls so onDestroy can read its bound flag.
        if(bleConnectManager == null)  bleConnectManager = new BleConnector();
        if(MainActivity.blueConnected){
            bleConnectManager.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper  = bleConnectManager.getBleHelper();
                    // The guard skips a second query while one is already waiting on the progress
                    // dialog.
                    if (!isProgressShowing()) {
                        updateProgress(R.string.sync_timer_wait_tip);

                        //清空闹钟数据，重新接收杯子发过来的闹钟数据存进去
                        DatabaseManager.getInstance(ActivityAssistS1S.this).delete("a09", null, null);
                        bleHelper.queryTimer(0, prefs.getInt("device_type"));
                        prefs.putBoolean("isneedsynctimer",false);

                        //同步不到会一直转圈圈，30s后恢复
                        bleCallback.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isProgressShowing()) {
                                    Toast.makeText(ActivityAssistS1S.this, R.string.sync_fail, Toast.LENGTH_SHORT).show();

                                        dismissProgressDialog();

                                }
                            }
                        }, 1000 * 30);
                    }
                }
            });
        }
    }

    //蓝牙回应
    BleCallback bleCallback = new BleCallback() {

        @Override
        protected void answerBleTimerWithTime(BleProtocol.Answer answer) {
            Log.d("ActivityAssistSetTime","answerBleTimerWithTime = "+answer.getData().length+answer.getStatus());
            // Replies are acted on only while the activity is resumed; one arriving in the
            // background is dropped, and requestComputedData is then not sent either.
            if (isActivityResumed()) {
                Toast.makeText(ActivityAssistS1S.this, R.string.sync_success, Toast.LENGTH_SHORT).show();

                    parseAlarmGroups(answer.getData());
                    bleHelper.requestComputedData();

            }
        }

        @Override
        protected void answerGetRemindTemp(BleMessage msg) {
            super.answerGetRemindTemp(msg);
            if (isActivityResumed()) {
                Log.d(TAG, "answerGetRemindTemp msg:" + msg);
                dismissProgressDialog();
                // The low byte of the value read from msg.data packs the reminder: bit 7 is the
                // switch, the low six bits the threshold minus 36. Example: 0x84 gives switch on
                // and 4 + 36 = 40 °C; bit 6 is ignored.
                byte b0 = (byte) BleByteUtil.bytesToInt(msg.data, false);
                byte sendByte = (byte) (b0 & 0x80);
                if (sendByte != 0) {
                    prefs.putBoolean("take_temp_choose", true);
                } else {
                    prefs.putBoolean("take_temp_choose", false);
                }
                byte sendByte2 = (byte) (b0 & 0x3f);
                // Six bits give 36 to 99, the same range showWaterTempLowDialog accepts.
                int value = sendByte2+36;
                prefs.putInt("is_water_temp_low", value);

                refreshTimerSwitch();

                Log.d(TAG, "TAKE_TEMP_CHOOSE---->" + prefs.getBoolean("take_temp_choose"));
                Log.d(TAG, "IS_WATER_TEMP_LOW---->" + prefs.getInt("is_water_temp_low"));
            }
        }

        //温度降低提醒回应
        @Override
        protected void answerWaterTempLow(BleMessage msg) {
            super.answerWaterTempLow(msg);
            if (isActivityResumed()) {
                Log.d(TAG, "answerWaterTempLow msg:" + msg);
                // A first data byte of 0 means success; anything else shows the failure dialog and
                // leaves the cache as the dialog or switch already wrote it.
                if (msg.data[0] == 0) {
                    Log.i(TAG, "温度降低提醒设置成功");
                    if(isProgressShowing()) {
                            dismissProgressDialog();
                    }
                    // Only after a turn-off: the cache drops back to 36, matching the offset of 0
                    // that was sent.
                    if (waterTempLowPending) {
                        prefs.putInt("is_water_temp_low", 36);
                    }
                    dialog.setDialogTitle(ActivityAssistS1S.this.getString(R.string.setSuccess)).setChooseVisible(true).show();
                } else {
                    Log.i(TAG, "温度降低提醒设置失败");
                    dialog.setDialogTitle(ActivityAssistS1S.this.getString(R.string.setFail)).setChooseVisible(true).show();
                }
            }
        }

    };


    /**
     * Parses the alarm groups sent by the cup and stores them in table a09.
     */
    private void parseAlarmGroups(byte[] dataBody) {
        BleByteUtil.byteToInt(dataBody[0], false);
        // Byte 1 holds the group count; records start at byte 4 and take four bytes each, so group
        // i begins at 4 + 4 × (i − 1), e.g. bytes 8 to 11 for group 2.
        int count = BleByteUtil.byteToInt(dataBody[1], false);
        Log.i(TAG, "group = " + count);
        new SimpleDateFormat("H:m");
        // A count of 0 writes nothing and also skips the syncAlarms check below.
        if (count > 0) {
            int offeset = 4;
            for (int i = 1; i <= count; i++) {
                byte[] by = new byte[1];
                // Record byte 0 holds flags: bit 7 enable, bits 5–6 mode, low nibble group type.
                // Example: 0xA5 gives enable 1, 0x20 so mode 1, and type 5.
                System.arraycopy(dataBody, offeset, by, 0, 1);
                offeset += 1;
                byte result = (byte) BleByteUtil.bytesToInt(by, false);
                int enable = (result & 0x80) == 0 ? 0 : 1;
                int mode = 0;
                if ((result & 0x60) == 0) {
                    mode = 0;
                } else if ((result & 0x60) == 32) {
                    mode = 1;
                } else if ((result & 0x60) == 64) {
                    mode = 2;
                } else {
                    mode = 3;
                }
                int groupType = 0;
                if ((result & 0xf) == 4) {
                    groupType = 4;
                } else if ((result & 0xf) == 5) {
                    groupType = 5;
                } else if ((result & 0xf) == 6) {
                    groupType = 6;
                } else {
                    Log.i(TAG,"isNoChooseType--------------->");
                    noChooseTypeFound = true;
                }
                int sun = 0, mon = 0, tue = 0, wed = 0, thu = 0, fri = 0, sat = 0;
                // Weekdays are decoded only for modes 0 and 3, bit 0 Sunday up to bit 6 Saturday;
                // other modes store all seven as 0.
                if (mode == 0 || mode == 3) {
                    System.arraycopy(dataBody, offeset, by, 0, 1);
                    byte week = (byte) BleByteUtil.bytesToInt(by, false);
                    sun = (week & 0x01) == 0 ? 0 : 1;
                    mon = (week & 0x02) == 0 ? 0 : 1;
                    tue = (week & 0x04) == 0 ? 0 : 1;
                    wed = (week & 0x08) == 0 ? 0 : 1;
                    thu = (week & 0x10) == 0 ? 0 : 1;
                    fri = (week & 0x20) == 0 ? 0 : 1;
                    sat = (week & 0x40) == 0 ? 0 : 1;
                }
                //星期字节在所有模式下都占位
                offeset += 1;
                // Hour and minute follow as unsigned bytes.
                System.arraycopy(dataBody, offeset, by, 0, 1);
                offeset += 1;
                int hr = BleByteUtil.bytesToInt(by, false);
                System.arraycopy(dataBody, offeset, by, 0, 1);
                offeset += 1;
                int min = BleByteUtil.bytesToInt(by, false);

                calendar.set(Calendar.HOUR_OF_DAY, hr);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                // Seconds since the epoch for that time on the calendar's date, shifted by the
                // zone's raw offset so the value reads as local wall time; leftover milliseconds
                // fall away in the division by 1000.
                int comHr = (int) (calendar.getTimeInMillis() / 1000 + timeZone.getRawOffset() / 1000);
                Log.i(TAG, "hour " + hr);
                Log.i(TAG, "minutes " + min);
                Log.i(TAG, "mode " + mode);

                ContentValues values = new ContentValues();
                // The 1-based group index, also the key used to find an existing row.
                values.put("a0901", i);
                values.put("a0902", enable);
                values.put("a0903", mode);
                values.put("a0904", groupType);
                values.put("a0905", sun);
                values.put("a0906", mon);
                values.put("a0907", tue);
                values.put("a0908", wed);
                values.put("a0909", thu);
                values.put("a0910", fri);
                values.put("a0911", sat);
                values.put("a0912", comHr);

                // The lookup by index chooses update, insert or delete; an _id that does not parse
                // as an integer is only printed and that row is left as is.
                List<HashMap<String, String>> list = DatabaseManager.getInstance(this).query("a09",
                        new String[]{"_id"}, "a0901=" + i, null, null);
                if (groupType == 4 || groupType == 5 || groupType == 6) {
                    if (list.size() > 0) {
                        try {
                            int _id = Integer.parseInt(list.get(0).get("_id"));
                            DatabaseManager.getInstance(this).update("a09", values, "_id=" + _id, null);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DatabaseManager.getInstance(this).insert("a09", values);
                    }
                } else {
                    if (list.size() > 0) {
                        try {
                            int _id = Integer.parseInt(list.get(0).get("_id"));
                            DatabaseManager.getInstance(this).delete("a09", "_id=" + _id, null);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // One resync covers every unrecognised group in this reply.
            if(noChooseTypeFound){
                Log.i(TAG, "isNoChooseType--------------->  requestsetChildAlarm");
                bleHelper.syncAlarms(this, prefs.getInt("device_type"));
                noChooseTypeFound = false;
            }

        }
    }

    public void showWaterTempLowDialog(){ //温度降低提醒
        // A separate dialog instance keeps the shared dialog free for status messages; the edit
        // box starts with the waterTempValue and tempUnit the caller prepared.
        final ViewDialogRegister dialog1 = new ViewDialogRegister(this, R.style.MyDialog);
        dialog1.setDialogTitle(getString(R.string.water_temp_low)).
                setContent(getString(R.string.water_temp_low_tip)).setContentColor(getResources().getColor(R.color.new_droplet_text_color2)).
                setChooseVisible(true).setEditContent(waterTempValue + "", tempUnit).
                setInputListener(new ViewDialogRegister.InputListener() {
                    @Override
                    public void onInput(ViewDialogRegister dialog, String input) {
                        // Empty input keeps the dialog open with a prompt; every rejection below
                        // does the same, so only an accepted value closes it.
                        if (TextUtils.isEmpty(input.trim())) {
                            dialog.setMessage(getString(R.string.highTempInputNo));
                            dialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                        } else {
                            int inputNumber = Integer.parseInt(input);
                            // The dialog shows °F when that unit is chosen; the checks and the cup take °C.
                            if (prefs.getInt("unit_temperature_choose") == 1) {
                                // Example: 104 °F gives (104 − 32) / 1.8 = 40 °C; 100 °F gives
                                // 37.8, rounded to 38.
                                inputNumber = (int) Math.round((inputNumber - 32) / 1.8);
                            }
                            // The accepted Celsius range is 36 to 99, so the offset sent is 0 to
                            // 63, which fits the six bits decoded in answerGetRemindTemp.
                            if (inputNumber == 0 || inputNumber < 36 || inputNumber >= 100) {
                                dialog.setMessage(getString(R.string.actSetingLowTemperatureThreshold));
                                dialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                            } else {
                                Log.i(TAG, " inputNumber > 30 ");
                                // The low threshold must also stay below the cached
                                // highTemperature; with a cached value of 0, every input fails
                                // here.
                                if (inputNumber >= prefs.getInt("highTemperature")) {
                                    Log.i(TAG, " temp >= highTemperature ");
                                    dialog.setMessage(getString(R.string.distrub_temp_low));
                                    dialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                                } else {
                                    // The dialog closes before sending; with no bleHelper nothing
                                    // is sent or cached, yet notify_control is still set to 0.
                                    dialog.dismiss();
                                    if (bleHelper != null) {
                                        Log.i(TAG, " 发出请求-----------> ");
                                        // Clearing the flag first keeps the success reply from
                                        // resetting the new value to 36.
                                        waterTempLowPending = false;
                                        bleHelper.setWaterTempLow(1, (inputNumber - 36), prefs.getInt("device_type"));
                                        // Cache and switch icon change right away, in Celsius,
                                        // before the cup confirms.
                                        prefs.putInt("is_water_temp_low", inputNumber);
                                        prefs.putBoolean("take_temp_choose", true);
                                        timerIv.setImageResource(R.drawable.dark_switch_on_3x);
                                    }
                                    prefs.putInt("notify_control", 0);
                                }
                            }
                        }
                    }
                }).
                setCancelVisible(true).show();
    }


    //关闭温度降低提醒
    public void turnOffWaterTempLow(){
        // With no bleHelper the caller has already shown the switch as off and cached false, but
        // nothing reaches the cup.
        if(bleHelper != null){
            // Sends enable 0 with offset 0, a threshold of 36. The pending flag is set only when a
            // request was actually sent.
            bleHelper.setWaterTempLow(0, 0, prefs.getInt("device_type"));
            waterTempLowPending = true;
        }
    }


    private class AssistItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // While disconnected, a tap shows the not-connected dialog instead of opening the
            // editor.
            if(MainActivity.blueConnected){
                for (int index = 0; index < 3; index++) {
                    // Matches by view ID against the three entries; the loop index becomes the
                    // type extra.
                    if (v.getId() == assistViews[index].getId()) {
                        intent = new Intent(ActivityAssistS1S.this, ActivityAssistSet.class);
                        intent.putExtra("type", index);
                        startActivity(intent);
                    }
                }
            }else {
                dialog.setDialogTitle(getString(R.string.cupNotConnect)).setChooseVisible(true).show();
            }

        }
    }

    @Override
    protected void onBackKeyPressed() {
        super.onBackKeyPressed();
        // Also closes any sync progress so it does not outlive the screen.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding is released once the service was bound, even before onConnected ran.
        if(bleConnectManager.bound) {
            bleConnectManager.unbind(this);// 断开连接
            bleHelper = null;
        }
    }

}
