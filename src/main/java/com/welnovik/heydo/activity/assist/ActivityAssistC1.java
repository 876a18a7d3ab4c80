/*
 * Reminder settings screen that switches between automatic and manual reminders and lists the
 * manual alarms kept in the a09 table. On creation, if MainActivity reports a Bluetooth link, it
 * connects through BleConnector, empties a09, asks the device for its timers and waits up to 30
 * seconds; the reply reaches timerCallback, which parses each alarm into a09 and refreshes the
 * adapter. Toggling the mode pushes settings to the device when a BleHelper exists and always
 * saves the mode in CacheStore. onStart redraws from the saved mode and reloads a09, so alarms
 * added on ActivityAssistSetTime appear on return.
 */
package com.welnovik.heydo.activity.assist;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;
import com.welnovik.heydo.adapter.AssistSetAdapter;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleByteUtil;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.NumberSeekBar;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ActivityAssistC1 extends HdBaseTitleActivity {
    private static final String TAG = "ActivityAssistC1";
    Button addButton;
    /**
     * Read from the type extra, default 0, and passed to both the list adapter and the set-time
     * screen.
     */
    int remindType;
    /**
     * In this class it is only set in the connect callback, so it stays null when no Bluetooth
     * link was reported at creation.
     */
    protected BleHelper bleHelper;


    private boolean autoRemind;
    private AssistSetAdapter timerAdapter;
    @BindView(R.id.timerTv)
    TextView timerTv;
    @BindView(R.id.timerIv)
    ImageView timerIv;
    @BindView(R.id.waterValue)
    NumberSeekBar waterValue;
    @BindView(R.id.lvTime)
    ListView lvTime;
    @BindView(R.id.timerTvTip)
    TextView timerTvTip;
    private CacheStore prefs;
    private ViewDialogRegister dialog;
    private boolean syncing = false;
    private int pendingIndex = 0;
    private BleConnector bleConnector;
    private Runnable syncTimeoutTask;


    /**
     * Shared by parseTimeToSeconds and parseTimerData; only hour, minute and second are ever set
     * on it, so its date and milliseconds stay those of when the activity was created.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar parsedCalendar = Calendar.getInstance();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private TimeZone timeZone = TimeZone.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_act_assit_set);
        ButterKnife.bind(this);
        // The layout is set and bound before super.onCreate, and initView runs after it, using
        // rightButton from HdBaseTitleActivity.
        super.onCreate(savedInstanceState);
        setSwipeEnabled(true);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        prefs = CacheStore.getInstance(this);
        remindType = getIntent().getIntExtra("type", 0);
        initView();
        setClickListeners();
    }

    private void initView() {
        // Marks a sync in progress; the connect callback clears it.
        syncing = true;
        //进来蓝牙自动获取闹钟
        startBluetoothSync();
        // Same key that syncSettingsToDevice writes, so the mode chosen on an earlier visit is
        // restored.
        autoRemind = prefs.getBoolean("is_remind_choose");
        Log.i("ActivityAssistC1", "BoTimer = " + autoRemind);
        timerAdapter = new AssistSetAdapter(this, remindType);
        lvTime.setAdapter(timerAdapter);
        ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
        // 25 density-independent pixels converted to pixels, for example 75 at density 3.0.
        layoutParams.width = (int) (getResources().getDisplayMetrics().density * 25);
        rightButton.setLayoutParams(layoutParams);
        addButton = rightButton;
        addButton.setBackgroundResource(R.mipmap.alarm_btn_add_n);
        // Only for device type 1 is the tip line shown, so the text updateTimerTip sets is visible
        // only for that type.
        if (prefs.getInt("device_type") == 1) { //新设备
            timerTv.setText(getString(R.string.new_disturb_reminded));//原提醒
            updateTitleView(getString(R.string.new_mine_remind));//喝水提醒
            timerTvTip.setVisibility(View.VISIBLE);
        } else {
            timerTv.setText(getString(R.string.actAssistTimer));//定时
            timerTvTip.setVisibility(View.GONE);
        }
    }

    private void updateTimerTip() {
        if (autoRemind)
            timerTvTip.setText(getString(R.string.diaFrequencyTip1));
        else
            timerTvTip.setText(getString(R.string.diaFrequencyTip2));
    }

    private void setClickListeners() {
        timerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual mode shows the alarm list and automatic mode hides it; the new mode is
                // then sent to the device and saved before the tip text changes.
                if (autoRemind) {
                    autoRemind = false;
                    timerIv.setImageResource(R.mipmap.remind_manual);
                    lvTime.setVisibility(View.VISIBLE);
                } else {
                    autoRemind = true;
                    timerIv.setImageResource(R.mipmap.remind_automatic);
                    lvTime.setVisibility(View.GONE);
                }
                syncSettingsToDevice();
                updateTimerTip();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            // One Intent is reused for every click; its target class and extras are overwritten
            // each time.
            Intent intent = new Intent();

            @Override
            public void onClick(View v) {
                // Adding is only allowed in manual mode; in automatic mode the timer_open_tip
                // dialog shows instead.
                boolean b = !autoRemind;
                if (b) {
                    // The free number is looked up before the 15-alarm check; when the adapter
                    // already holds 15 rows the limit dialog shows and the number goes unused.
                    int clockNo = findFreeClockNo();
                    Log.i("ActivityAssistSetTime", "clockNo = " + clockNo);
                    if (timerAdapter.getCount() >= 15)
                        dialog.setDialogTitle(getString(R.string.diaOutTime)).setChooseVisible(true).show();
                    else {
                        intent.setClass(ActivityAssistC1.this, ActivityAssistSetTime.class);
                        intent.putExtra("type", remindType);
                        intent.putExtra("clockNo", clockNo);
                        intent.putExtra("edit", false);
                        startActivity(intent);
                    }
                } else
                    dialog.setDialogTitle(getString(R.string.timer_open_tip)).setChooseVisible(true).show();
            }
        });
    }

    private void syncSettingsToDevice() {
        int b1 = prefs.getBoolean("is_disturb_choose") ? 1 : 0;
        Log.i("ActivityAssistC1", "disturb -----> " + b1);
        // The mode flag is inverted for the device: 1 means manual, 0 automatic.
        int b2 = autoRemind ? 0 : 1;
        int lums = prefs.getInt("led_luminance");//亮度
        int volume = prefs.getInt("system_volume");//音量
        // Without a Bluetooth helper the settings are only saved locally below.
        if (bleHelper != null) {
            bleHelper.setDisturbMode(b1, b2, lums, volume, prefs.getInt("device_type"));//同步到设备
        }
        prefs.putBoolean("is_remind_choose", autoRemind);//存本地
    }

    /**
     * Returns the lowest alarm number from 1 to 15 not yet used in column a0901 of a09, or 0 when
     * the table holds exactly 15 rows or no number is left. Example: stored numbers 1, 2 and 4 are
     * removed from the 1 to 15 list, so 3 is returned. Values that are not integers are printed
     * and skipped.
     */
    private int findFreeClockNo() {
        int ret = 0;
        List<HashMap<String, String>> datas = DatabaseManager.getInstance(this).query("a09", new String[]{
                "a0901"
        }, null, null, null);
        if (datas.size() != 15) {
            List<Integer> freeNo = new ArrayList<>();
            freeNo.add(1);
            freeNo.add(2);
            freeNo.add(3);
            freeNo.add(4);
            freeNo.add(5);
            freeNo.add(6);
            freeNo.add(7);
            freeNo.add(8);
            freeNo.add(9);
            freeNo.add(10);
            freeNo.add(11);
            freeNo.add(12);
            freeNo.add(13);
            freeNo.add(14);
            freeNo.add(15);
            int no;
            for (int i = 0; i < datas.size(); ++i) {
                HashMap<String, String> item = datas.get(i);
                try {
                    no = Integer.parseInt(item.get("a0901"));
                    for (int j = 0; j < 15; ++j) {
                        if (freeNo.get(j) == no) {
                            freeNo.remove(j);
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (freeNo.size() > 0)
                ret = freeNo.get(0);
        }
        return ret;
    }

    /**
     * Converts an HH:mm string to whole seconds: hour and minute go onto the shared calendar,
     * whose date stays fixed, and the zone's raw offset, which leaves out daylight saving, is
     * added so the result counts local wall time. Example in a UTC+8 zone: 08:30 gives that
     * instant's UTC seconds plus 28800. If parsing fails, the calendar keeps its previous hour and
     * minute.
     */
    protected int parseTimeToSeconds(String time) {
        long ret;
        try {
            parsedCalendar.setTime(timeFormat.parse(time));
            calendar.set(Calendar.HOUR_OF_DAY, parsedCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, parsedCalendar.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ret = calendar.getTimeInMillis() + timeZone.getRawOffset();
        // The long millisecond sum is divided before the cast so the result fits in an int.
        return (int) (ret / 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleView.setText(getString(R.string.new_mine_remind));//喝水提醒

        //按提醒模式切换图标和列表
        if (autoRemind) {// 自动提醒
            timerIv.setImageResource(R.mipmap.remind_automatic);
            lvTime.setVisibility(View.GONE);
        } else {
            timerIv.setImageResource(R.mipmap.remind_manual);
            lvTime.setVisibility(View.VISIBLE);
        }
        updateTimerTip();
        // Reloading here picks up alarms saved on the set-time screen when this page comes back
        // into view.
        reloadTimerData();
    }

    private void reloadTimerData() {
        List<HashMap<String, String>> datas = DatabaseManager.getInstance(this).query("a09", null, null, null, null);
        Log.i("ActivityAssistSetTime", "getData datas = " + datas.toString());
        Log.i("ActivityAssistSetTime", "getData datas.size() = " + datas.size());
        timerAdapter.setData(datas); //设置闹铃
    }

    //-----------------------------蓝牙同步------------------------------------------------
    private void startBluetoothSync() {
        // MainActivity.blueConnected decides whether any sync happens; without it no progress is
        // shown and bleHelper stays null.
        if (MainActivity.blueConnected) {
            bleConnector = new BleConnector();
            bleConnector.connect(this, timerCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    Log.i("ActivityAssistC1", "onlyBindBluetooth is called");

                    // The connect callback can arrive after the page is gone, so nothing is
                    // touched then.
                    if (!isActivityDestroyed()) {
                        syncing = false;
                        updateProgress(R.string.sync_timer_wait_tip);
                        bleHelper = bleConnector.getBleHelper();
                        timerAdapter.setBleHelper(bleHelper);
                        // All stored alarms are deleted before the query, so the device's reply
                        // replaces them rather than merging with them.
                        DatabaseManager.getInstance(ActivityAssistC1.this).delete("a09", null, null);
                        bleHelper.queryTimer(0, prefs.getInt("device_type"));
                        prefs.putBoolean("isneedsynctimer", false);//是否需要同步手表闹铃
                        // If no answer has closed the progress dialog within 30 seconds, a failure
                        // toast is shown; the task is kept so onDestroy can cancel it.
                        timerCallback.postDelayed(syncTimeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                if (isProgressShowing()) {
                                    Toast.makeText(ActivityAssistC1.this, R.string.sync_fail, Toast.LENGTH_SHORT).show();
                                    dismissProgressDialog();
                                }
                            }
                        }, 30000);
                    }
                }
            });
        }
    }

    /**
     * Reads the device's timer reply: byte 1 holds the alarm count and entries start at offset 4,
     * each four bytes of mode and repeat, weekdays, hour and minute, so the array needs at least 4
     * + 4 × count bytes. Each alarm i, counted from 1, is written to a09 with a0901 = i, updating
     * the row with that number or inserting one, and the list is then reloaded.
     */
    private void parseTimerData(byte[] data) {
        BleByteUtil.byteToInt(data[0], false);
        //获取组
        int groupData = BleByteUtil.byteToInt(data[1], false);
        Log.i("ActivityAssistSetTime", "group = " + groupData);
        new SimpleDateFormat("H:m");
        if (groupData > 0) {
            int index = 4;
            for (int i = 1; i <= groupData; ++i) {
                byte[] bytes = new byte[1];
                System.arraycopy(data, index++, bytes, 0, 1);
                // Bit 7 is the repeat flag and bits 5 and 6 the mode: 0x00, 0x20, 0x40 and 0x60
                // give modes 0 to 3. Example: 0xA0 has bit 7 set and 0xA0 & 0x60 = 0x20, so repeat
                // is 1 and mode is 1.
                byte modeRepeat = (byte) BleByteUtil.bytesToInt(bytes, false);
                //重复状态
                int repeat = (modeRepeat & 0x80) == 0 ? 0 : 1;
                // 闹钟模式
                int mode;
                if ((modeRepeat & 0x60) == 0)
                    mode = 0;
                else if ((modeRepeat & 0x60) == 32)
                    mode = 1;
                else if ((modeRepeat & 0x60) == 64)
                    mode = 2;
                else
                    mode = 3;
                // 闹钟重复
                int sun = 0;
                int mon = 0;
                int tue = 0;
                int wed = 0;
                int thu = 0;
                int fri = 0;
                int sat = 0;
                // Only modes 0 and 3 decode the weekday byte, bit 0 for Sunday through bit 6 for
                // Saturday; for example 0x3E sets Monday to Friday.
                if (mode == 0 || mode == 3) {
                    System.arraycopy(data, index++, bytes, 0, 1);
                    byte week = (byte) BleByteUtil.bytesToInt(bytes, false);
                    sun = (week & 0x01) == 0 ? 0 : 1;
                    mon = (week & 0x02) == 0 ? 0 : 1;
                    tue = (week & 0x04) == 0 ? 0 : 1;
                    wed = (week & 0x08) == 0 ? 0 : 1;
                    thu = (week & 0x10) == 0 ? 0 : 1;
                    fri = (week & 0x20) == 0 ? 0 : 1;
                    sat = (week & 0x40) == 0 ? 0 : 1;
                } else {
                    // 其他模式也跳过重复字节
                    index++;
                }
                System.arraycopy(data, index++, bytes, 0, 1);
                int hour = BleByteUtil.bytesToInt(bytes, false);
                System.arraycopy(data, index++, bytes, 0, 1);
                int minutes = BleByteUtil.bytesToInt(bytes, false);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.set(Calendar.SECOND, 0);
                //calendar.getTimeInMillis()是UTC时间，加上timeZone.getRawOffset()获取相对于UTC时间的偏移时间(毫秒)，
                //再除以1000为秒，最终timestamp存的是本身的时间戳
                int timestamp = (int) (calendar.getTimeInMillis() / 1000 + timeZone.getRawOffset() / 1000);
                Log.i("ActivityAssistSetTime", "hour " + hour);
                Log.i("ActivityAssistSetTime", "minutes " + minutes);
                Log.i("ActivityAssistSetTime", "mode " + mode);

                ContentValues values = new ContentValues();
                values.put("a0901", i);
                values.put("a0902", repeat);
                values.put("a0903", mode);
                values.put("a0905", sun);
                values.put("a0906", mon);
                values.put("a0907", tue);
                values.put("a0908", wed);
                values.put("a0909", thu);
                values.put("a0910", fri);
                values.put("a0911", sat);
                values.put("a0912", timestamp);

                // Since the connect callback emptied the table, a sync normally inserts; the
                // update path covers a row already holding this number.
                List<HashMap<String, String>> datas = DatabaseManager.getInstance(this).query("a09", new String[]{
                        "_id"
                }, "a0901=" + i, null, null);
                if (datas.size() > 0) {
                    try {
                        int id = Integer.parseInt(datas.get(0).get("_id"));
                        DatabaseManager.getInstance(this).update("a09", values, "_id=" + id, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    DatabaseManager.getInstance(this).insert("a09", values);
                }
            }
        }
        reloadTimerData();
    }



    /**
     * A reply with timer data counts as a successful sync: the progress dialog is dismissed, so
     * the pending timeout finds it closed and stays silent, and the data is parsed into a09.
     */
    private BleCallback timerCallback = new BleCallback() {
        @Override
        protected void answerBleTimerWithTime(BleProtocol.Answer answer) {
            //sync闹钟
            Log.d("ActivityAssistSetTime", "answerBleTimerWithTime = " + answer.getData().length);
            Toast.makeText(ActivityAssistC1.this, R.string.sync_success, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            parseTimerData(answer.getData());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the 30-second timeout so it cannot show a toast after the page is gone.
        if (syncTimeoutTask != null) {
            timerCallback.removeCallbacks(syncTimeoutTask);
        }
        if (bleConnector != null) {
            // Releases the Bluetooth connection made in startBluetoothSync.
            bleConnector.unbind(this);
            bleHelper = null;
        }
    }
}
