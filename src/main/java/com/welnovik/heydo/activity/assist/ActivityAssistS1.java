/*
 * Shows the cup's assist items and a switch for a low-water-temperature reminder, and syncs the
 * cup's timers over BLE when the screen opens. onCreate binds the views, applies the stored switch
 * state, wires the listeners, and then calls startBleSync, which sets bleHelper only once
 * BleConnector reports a connection. syncCallback receives the cup's answers: timer answers are
 * written to table a08 through saveTimerRecord, and water-temperature answers show a success or
 * failure dialog. The switch and the take-temperature item either send the off command through
 * disableTempTimer or open showLowTempDialog, which sends a new threshold in °C. Both sends are
 * skipped while bleHelper is null.
 */
package com.welnovik.heydo.activity.assist;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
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
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityAssistS1 extends HdBaseTitleActivity {


    protected static final String TAG = "ActivityAssistS1";
    @BindView(R.id.remind_text)
    TextView remindText;
    @BindView(R.id.timerIv)
    ImageView timerIv;
    /**
     * Set true when disableTempTimer sends the off command and false when showLowTempDialog sends
     * a threshold; answerWaterTempLow reads it to decide whether to clear the stored threshold.
     */
    private boolean timerSent = false;

    private CacheStore prefs;
    BleHelper bleHelper;
    BleConnector bleConnector;

    private ViewDialogRegister dialog;
    /**
     * Value prefilled in the threshold dialog: the stored °C threshold, converted to whole °F when
     * unit_temperature_choose is 1.
     */
    private int tempValue;
    /**
     * Unit shown beside the prefilled value; only the switch handler assigns it.
     */
    private String unitSymbol;
    Calendar calendar = Calendar.getInstance();
    /**
     * Only its raw offset is used in saveTimerRecord, so daylight saving is not added to the
     * stored tick.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before updateTimerSwitch and initClickListeners, because both
        // touch the bound views.
        setContentView(R.layout.dark_act_assist);
        ButterKnife.bind(this);
        title = getString(R.string.actAssistTip);
        super.onCreate(savedInstanceState);

        prefs = new CacheStore(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        updateTimerSwitch();
        initClickListeners();
        initAssistItems();
        startBleSync();
    }


    /**
     * The switch image mirrors the take_temp_choose preference, so it matches what was last
     * toggled.
     */
    private void updateTimerSwitch() {
        if (prefs.getBoolean("take_temp_choose")) {
            timerIv.setImageResource(R.drawable.dark_switch_on_3x);
        } else {
            timerIv.setImageResource(R.drawable.dark_switch_off_3x);
        }
    }

    private void initClickListeners() {
        // 设置子项点击事件
        assistViews = new View[]{assistNormal, assistSlimming, assistTakePills};
        AssistItemClickListener itemClickListener = new AssistItemClickListener();
        for (int i = 0; i < 3; i++) {
            assistViews[i].setOnClickListener(itemClickListener);
        }

        // 开关点击事件
        timerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    // When the version check fails, a version tip dialog is shown instead and the
                    // preference is left unchanged.
                    if (isVersionAtLeast(28)) {
                        tempValue = prefs.getInt("is_water_temp_low");
                        if (prefs.getInt("is_water_temp_low") != 0) {
                            tempValue = prefs.getInt("is_water_temp_low");
                            unitSymbol = "℃";
                        }
                        if (prefs.getInt("unit_temperature_choose") == 1) {
                            if (tempValue != 0) {
                                // Converts °C to °F and truncates, e.g. 37 gives 32 + 66.6 = 98.6,
                                // formatted "98.6", cast to 98; a stored 0 skips conversion.
                                tempValue = (int) Double.parseDouble(String.format(Locale.US, "%.1f", 32 + tempValue * 1.8));
                                unitSymbol = "℉";
                            }
                        }

                        // The preference flips before the cup answers; turning the switch on
                        // stores true as soon as the dialog opens, even if that dialog is later
                        // cancelled.
                        if (prefs.getBoolean("take_temp_choose")) {
                            timerIv.setImageResource(R.drawable.dark_switch_off_3x);
                            prefs.putBoolean("take_temp_choose", false);
                            disableTempTimer();
                        } else {
                            timerIv.setImageResource(R.drawable.dark_switch_on_3x);
                            prefs.putBoolean("take_temp_choose", true);
                            showLowTempDialog();
                        }
                    } else {
                        dialog.setDialogTitle(getString(R.string.actSetingVersionTip))
                                .setChooseVisible(true)
                                .show();
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect))
                            .setChooseVisible(true)
                            .show();
                }
            }
        });

        // 取用温度点击事件
        assistTakeTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    if (isVersionAtLeast(28)) {
                        // This item only reopens the threshold dialog while the switch is on; when
                        // the version check fails it does nothing.
                        if (prefs.getBoolean("take_temp_choose")) {
                            tempValue = prefs.getInt("is_water_temp_low");
                            if (prefs.getInt("is_water_temp_low") != 0) {
                                tempValue = prefs.getInt("is_water_temp_low");
                            }
                            if (prefs.getInt("unit_temperature_choose") == 1) {
                                if (tempValue != 0) {
                                    tempValue = (int) Double.parseDouble(String.format(Locale.US, "%.1f", 32 + tempValue * 1.8));
                                }
                            }
                            showLowTempDialog();
                        }
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.cupNotConnect))
                            .setChooseVisible(true)
                            .show();
                }
            }
        });
    }

    /**
     * All four items get the press effect, including the take-temperature item, which has its own
     * listener.
     */
    private void initAssistItems() {
        //  子项点击效果
        CommonUtils.addPressAlphaEffect(assistNormal);
        CommonUtils.addPressAlphaEffect(assistSlimming);
        CommonUtils.addPressAlphaEffect(assistTakePills);
        CommonUtils.addPressAlphaEffect(assistTakeTemp);
    }

    private void startBleSync() {
        // Sync runs only if the cup is connected when the screen is created; otherwise bleHelper
        // stays null for the life of this activity.
        if (MainActivity.blueConnected) {
            bleConnector = new BleConnector();
            bleConnector.connect(this, syncCallback,
                    new BleConnector.ConnectListener() {
                        @Override
                        public void onConnected() {
                            Log.i(TAG, "onlyBindBluetooth is called");
                            if (!isActivityDestroyed()) {
                                updateProgress(R.string.sync_timer_wait_tip);
                                bleHelper = bleConnector.getBleHelper();
                                // Stored timers are cleared before the queries so that a08 only
                                // holds what this sync returns.
                                DatabaseManager.getInstance(ActivityAssistS1.this).delete("a08", null, null);
                                // Queries timer indexes 1 through 5, one request each.
                                for (int i = 1; i < 6; i++) {
                                    bleHelper.queryTimer(i, prefs.getInt("device_type"));
                                }
                                prefs.putBoolean("isneedsynctimer", false);
                                // Fails the sync after 30 seconds if the progress dialog is still
                                // up; a timely answer dismisses it first, so this toast does not
                                // appear.
                                syncCallback.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isProgressShowing()) {
                                            Toast.makeText(ActivityAssistS1.this, R.string.sync_fail, Toast.LENGTH_SHORT).show();
                                            dismissProgressDialog();
                                        }
                                    }
                                }, 30000);
                            }
                        }
                    });
        }
    }

    BleCallback syncCallback = new BleCallback() {
        @Override
        protected void answerBleTimerWithTime(BleProtocol.Answer answer) {
            Log.d("ActivityAssistSetTime", "answerBleTimerWithTime = " + answer.getRawData().length
                    + answer.getTimerIndex());
            if (isActivityResumed()) {
                if (prefs.getInt("device_type") == 0) {
                    if (answer.getTimerIndex() == 5) {
                        Toast.makeText(ActivityAssistS1.this, R.string.sync_success,
                                Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                    saveTimerRecord(answer);
                } else {
                    Toast.makeText(ActivityAssistS1.this, R.string.sync_success,
                            Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            }
        }

        @Override
        protected void answerWaterTempLow(BleMessage msg) {
            super.answerWaterTempLow(msg);
            if (isActivityResumed()) {
                Log.d(TAG, "answerWaterTempLow msg:" + msg);
                // A first data byte of 0 means the cup accepted the command; any other value shows
                // the failure dialog.
                if (msg.data[0] == 0) {
                    Log.i(TAG, "温度降低提醒设置成功");

                    if (isProgressShowing()) {
                        dismissProgressDialog();
                    }

                    // Once disableTempTimer has sent the off command, each later successful answer
                    // also clears the stored low threshold to 0, until a new threshold is sent.
                    if (timerSent) {
                        prefs.putInt("is_water_temp_low", 0);
                    }

                    dialog.setDialogTitle(getString(R.string.setSuccess))
                            .setChooseVisible(true)
                            .show();
                } else {
                    Log.i(TAG, "温度降低提醒设置失败");
                    dialog.setDialogTitle(getString(R.string.setFail))
                            .setChooseVisible(true)
                            .show();
                }
            }
        }
    };

    public void saveTimerRecord(BleProtocol.Answer answer) {
        // Answers with negative remaining seconds are ignored. The tick is local-time seconds plus
        // remaining time, e.g. 1,700,000,000,000 ms now plus a 28,800,000 ms offset gives
        // 1,700,028,800 s, plus 600 gives 1,700,029,400, stored as an int.
        if (answer.getRemainingSeconds() >= 0) {
            Log.d(TAG, answer.toString());
            ContentValues values = new ContentValues();
            values.put("a0805", answer.getRepeat());
            values.put("a0804", answer.getInterval());
            long tick = (timeZone.getRawOffset() + System.currentTimeMillis()) / 1000;
            tick = tick + answer.getRemainingSeconds();
            values.put("a0803", (int)tick);
            values.put("a0801", answer.getTimerIndex());
            values.put("a0802", answer.getMode());
            // The mode value column is only written for mode 3.
            if (answer.getMode() == 3) {
                values.put("a0806", answer.getModeValue());
            }

            // Keeps one row per timer index: the first row matching a0801 is updated, otherwise a
            // new row is inserted.
            List<HashMap<String, String>> querys = DatabaseManager.getInstance(this).query("a08", new String[]{"_id"}, "a0801="
                    + answer.getTimerIndex(), null, null);
            if (querys.size() > 0) {
                try {
                    // If the stored _id cannot be parsed, the error is printed and the answer is
                    // not written.
                    int id = Integer.parseInt(querys.get(0).get("_id"));
                    DatabaseManager.getInstance(this).update("a08", values, "_id=" + id, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                DatabaseManager.getInstance(this).insert("a08", values);
            }
        }
    }

    private class AssistItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (MainActivity.blueConnected) {
                for (int i = 0; i < 3; i++) {
                    // Matches the clicked view's id against the array and passes its position as
                    // the "type" extra to ActivityAssistSet.
                    if (v.getId() == assistViews[i].getId()) {
                        intent = new Intent(ActivityAssistS1.this, ActivityAssistSet.class);
                        intent.putExtra("type", i);
                        startActivity(intent);
                    }
                }
            } else {
                dialog.setDialogTitle(getString(R.string.cupNotConnect))
                        .setChooseVisible(true)
                        .show();
            }
        }
    }

    public void showLowTempDialog() {
        new ViewDialogRegister(this, R.style.MyDialog)
                .setDialogTitle(getString(R.string.water_temp_low))
                .setContent((CharSequence) getString(R.string.water_temp_low_tip))
                .setContentColor(getResources().getColor(R.color.new_droplet_text_color2))
                .setChooseVisible(true)
                .setEditContent(tempValue + "", unitSymbol)
                .setInputListener(new ViewDialogRegister.InputListener() {
                    @Override
                    public void onInput(ViewDialogRegister mDialog, String inputContent) {
                        // Non-numeric or empty input makes parseInt throw NumberFormatException,
                        // which this listener does not catch.
                        int inputNumber = Integer.parseInt(inputContent);
                        // The dialog shows °F when that unit is chosen; the checks and the cup take °C.
                        if (prefs.getInt("unit_temperature_choose") == 1) {
                            // Converts the typed °F back to °C with rounding, e.g. 98 gives 66 /
                            // 1.8 = 36.67, rounded to 37.
                            inputNumber = (int) Math.round((inputNumber - 32) / 1.8);
                        }
                        // Accepted thresholds are at least 36 °C and below the stored
                        // highTemperature. Otherwise a message is set and the dialog stays open
                        // for another try.
                        if (inputNumber != 0 && inputNumber >= 36) {
                            Log.i(TAG, " inputNumber > 36 ");
                            if (inputNumber >= prefs.getInt("highTemperature")) {
                                Log.i(TAG, " temp >= highTemperature ");
                                mDialog.setMessage(getString(R.string.distrub_temp_low));
                                mDialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                            } else {
                                mDialog.dismiss();
                                if (bleHelper != null) {
                                    Log.i(TAG, " 发出请求-----------> ");
                                    timerSent = false;
                                    // Sends 1 with the threshold in hundredths, e.g. 40 becomes
                                    // 4000. timerSent is cleared first so the success answer keeps
                                    // the new value, which is stored before the cup replies.
                                    bleHelper.setWaterTempLow(1, inputNumber * 100, prefs.getInt("device_type"));
                                    prefs.putInt("is_water_temp_low", inputNumber);
                                }
                                // notify_control is reset even when bleHelper is null and nothing
                                // was sent.
                                prefs.putInt("notify_control", 0);
                            }
                        } else {
                            mDialog.setMessage(getString(R.string.actSetingLowTemperatureThreshold));
                            mDialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                        }
                    }
                })
                .setCancelVisible(true)
                .show();
    }

    /**
     * Sends 0 with 3600 to the cup and marks timerSent, so the next successful answer clears
     * is_water_temp_low. Nothing is marked when bleHelper is null.
     */
    public void disableTempTimer() {
        if (bleHelper != null) {
            bleHelper.setWaterTempLow(0, 3600, prefs.getInt("device_type"));
            timerSent = true;
        }
    }

    @Override
    protected void onBackKeyPressed() {
        super.onBackKeyPressed();
        // Closes any sync progress dialog after the base class has handled the back key.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds once bound, even before the bind callback set bleHelper.
        if (bleConnector != null && bleConnector.bound) {
            bleConnector.unbind(this);
            bleHelper = null;
        }
    }

    /**
     * Reused by AssistItemClickListener for each launch of ActivityAssistSet.
     */
    protected Intent intent;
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
    /**
     * Filled in initClickListeners and null before it runs; its order sets the type passed to
     * ActivityAssistSet.
     */
    private View[] assistViews;
}
