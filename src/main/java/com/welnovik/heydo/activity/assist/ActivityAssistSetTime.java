/*
 * Lets the user pick a time of day on two cyclic wheels and a repeat frequency, then stores the
 * reminder for slot clockNo in table a08 when the cached device_type is 0, or in a09 otherwise,
 * and sends it to the device over BLE. The intent extras type, clockNo, mode, edit and value set
 * the starting state. onStart binds a BleConnector only when MainActivity.blueConnected is true,
 * and onStop unbinds it, so bleHelper is non-null only in between. The chosen frequency is held
 * only as the text of frequencyTv: the dialog listeners and the edit branch write a label, and the
 * save click maps that label back to a number.
 */
package com.welnovik.heydo.activity.assist;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewFrequencyDialog;
import com.welnovik.heydo.view.wheel.adapter.NumericWheelAdapter;
import com.welnovik.heydo.view.wheel.widget.OnWheelChangedListener2;
import com.welnovik.heydo.view.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ActivityAssistSetTime extends HdBaseTitleActivity {

    protected static final String TAG = "ActivityAssistSetTime";
    boolean editMode = false;
    /**
     * Used for the initial wheel position and again by the save click, which overwrites hour,
     * minute and second but keeps the date from when the activity was created.
     */
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Only its raw offset is used, to shift the saved epoch seconds to local wall-clock seconds.
     */
    TimeZone timeZone = TimeZone.getDefault();
    private Intent intent;
    private String tipName;
    private int clockNo;
    private int tipCode;
    /**
     * Set in the connector's onConnected callback and cleared in onStop; while it is null, the
     * save click shows a toast instead of writing to the device, and removal deletes nothing.
     */
    protected BleHelper bleHelper;
    private BleCallback bleConfig;
    private BleConnector bleBinder;
    private ViewDialogRegister repeatDialog;
    ViewFrequencyDialog frequencyDialog;
    private TextView frequencyTv;
    private CacheStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title are set before super.onCreate, and rightButton is read only after
        // it has run; keep this order when moving these lines.
        setContentView(R.layout.dark_act_assist_set_time);
        title = getString(R.string.actAssistsetTimeEdit);
        super.onCreate(savedInstanceState);
        rightButton.setText(R.string.actAssistsetTimeSave);
        // Makes the save button wrap its text in both directions.
        ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(layoutParams);
        // Shown by the save click instead of saving when another clock already has the same time
        // of day.
        repeatDialog = new ViewDialogRegister(this, R.style.MyDialog);
        settings = CacheStore.getInstance(this);
        final WheelView hours = (WheelView) findViewById(R.id.hour);
        // The range starts at 0, so the item index equals the hour; the minutes wheel below works
        // the same way for 0 to 59. Being cyclic lets 23 scroll on to 0.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 0, 23, "%02d");
        hours.setViewAdapter(numericWheelAdapter1);
        hours.setCyclic(true);

        final WheelView mins = (WheelView) findViewById(R.id.mins);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 0, 59, "%02d");
        mins.setViewAdapter(numericWheelAdapter2);
        mins.setCyclic(true);

        // Both wheels share this one listener, which calls setCurrentItem, animated, with the
        // oldValue it is handed while a wheel changes.
        OnWheelChangedListener2 listener = new OnWheelChangedListener2() {
            @Override
            public void onChanged(WheelView wheel, int oldValue) {
                wheel.setCurrentItem(oldValue, true);
            }
        };
        hours.addChangingListener(listener);
        mins.addChangingListener(listener);

        intent = getIntent();
        // Defaults to 0; a type outside 0 to 2 matches no case, so tipName stays null and tipCode
        // stays 0.
        final int type = intent.getIntExtra("type", 0);
        clockNo = intent.getIntExtra("clockNo", 0);

        // device_type 0 uses tip codes 0, 3 and 2, and any other device type uses 4, 6 and 5; for
        // example, type 1 with device_type 1 gives SLIMMING_TIP and code 6.
        if (settings.getInt("device_type") == 0) {
            switch (type) {
                case 0: //normal
                    tipName = AssistTipConstants.NORMAL_TIP;
                    tipCode = 0;
                    break;
                case 1: //silm
                    tipName = AssistTipConstants.SLIMMING_TIP;
                    tipCode = 3;
                    break;
                case 2: //medic
                    tipName = AssistTipConstants.TAKE_PILLS_TIP;
                    tipCode = 2;
                    break;
            }
        } else {
            switch (type) {
                case 0: //normal
                    tipName = AssistTipConstants.NORMAL_TIP;
                    tipCode = 4;
                    break;
                case 1: //silm
                    tipName = AssistTipConstants.SLIMMING_TIP;
                    tipCode = 6;
                    break;
                case 2: //medic
                    tipName = AssistTipConstants.TAKE_PILLS_TIP;
                    tipCode = 5;
                    break;
            }
        }


        // Read only in edit mode, to pick the starting label; the default 4 gives the daily label
        // for device_type 0 and the work label for other types.
        int frequency = intent.getIntExtra("mode", 4);
        frequencyTv = (TextView) findViewById(R.id.frequencyTv);


        // A single dialog instance is reused, and each click registers its labels and listeners
        // again before showing it.
        frequencyDialog = new ViewFrequencyDialog(this, R.style.MyDialog);
        final View frequencyRl = findViewById(R.id.frequencyRl);
        CommonUtils.addPressAlphaEffect(frequencyRl);
        frequencyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener writes one label into frequencyTv, and the save click later
                // compares against exactly these strings, so a label changed here must also be
                // changed there.
                if (settings.getInt("device_type") == 0) {
                    frequencyDialog.setOnceText(getString(R.string.diaFrequencyTime)).setOnceListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                        @Override
                        public void onSelected(ViewFrequencyDialog dialog) {
                            frequencyTv.setText(R.string.diaFrequencyTime);
                            dialog.dismiss();
                        }
                    }).setWorkdayText(getString(R.string.diaFrequencyDay)).setWorkdayListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                        @Override
                        public void onSelected(ViewFrequencyDialog dialog) {
                            frequencyTv.setText(R.string.diaFrequencyDay);
                            dialog.dismiss();
                        }
                    }).setWorkdayVisible(false).show();
                } else {
                    frequencyDialog.setOnceText(getString(R.string.diaFrequencyTime)).setOnceListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                        @Override
                        public void onSelected(ViewFrequencyDialog dialog) {
                            frequencyTv.setText(R.string.diaFrequencyTime);
                            dialog.dismiss();
                        }
                    }).setWorkdayText(getString(R.string.diaFrequencyWork)).setWorkdayListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                        @Override
                        public void onSelected(ViewFrequencyDialog dialog) {
                            frequencyTv.setText(R.string.diaFrequencyWork);
                            dialog.dismiss();
                        }
                    }).setWorkdayVisible(true).setEverydayText(getString(R.string.diaFrequencyDay)).setEverydayListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                        @Override
                        public void onSelected(ViewFrequencyDialog dialog) {
                            frequencyTv.setText(R.string.diaFrequencyDay);
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });


        // Without a connected helper, nothing is deleted and the screen just closes.
        final RelativeLayout removeRl = (RelativeLayout) findViewById(R.id.removeRl);
        CommonUtils.addPressAlphaEffect(removeRl);
        removeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null) {
                    // For device_type 0, an all-zero clock setting is sent for the slot and then
                    // its a08 row is deleted; for other types, the a09 row is deleted before
                    // syncAlarms is called.
                    if (settings.getInt("device_type") == 0) {
                        bleHelper.sendClockSetting(clockNo, 1, 0, 0, 0, 0, 0);
                        DatabaseManager.getInstance(ActivityAssistSetTime.this).delete("a08", "a0801=" + clockNo, null);
                    } else {
                        DatabaseManager.getInstance(ActivityAssistSetTime.this).delete("a09", "a0901=" + clockNo, null);
                        bleHelper.syncAlarms(ActivityAssistSetTime.this, settings.getInt("device_type"));
                    }
                }
                finish();

            }
        });

        // A new reminder has nothing to remove, so the remove row is hidden.
        editMode = getIntent().getBooleanExtra("edit", false);
        if (editMode) {
            if (settings.getInt("device_type") == 0) {
                // This is the reverse of the save click's mapping: device_type 0 uses 0 for once
                // and anything else for daily; other types use 1 for once, 2 for daily and any
                // other value for work days.
                if (frequency == 0) {
                    frequencyTv.setText(getString(R.string.diaFrequencyTime));
                } else {
                    frequencyTv.setText(getString(R.string.diaFrequencyDay));
                }
            } else {
                if (frequency == 1) {
                    frequencyTv.setText(getString(R.string.diaFrequencyTime));
                } else if (frequency == 2) {
                    frequencyTv.setText(getString(R.string.diaFrequencyDay));
                } else {
                    frequencyTv.setText(getString(R.string.diaFrequencyWork));
                }
            }
        } else {
            removeRl.setVisibility(View.GONE);
        }
        // Expects "HH:mm"; for example, "07:30" puts the wheels on items 7 and 30. A value without
        // a colon, or with non-numeric parts, throws. Without this extra, the wheels start at the
        // current time.
        String time = intent.getStringExtra("value");
        if (time != null) {
            String[] split = time.split(":");
            int hourTmp = Integer.parseInt(split[0]);
            int minTmp = Integer.parseInt(split[1]);
            hours.setCurrentItem(hourTmp);
            mins.setCurrentItem(minTmp);
        } else {
            hours.setCurrentItem(calendar.get(calendar.HOUR_OF_DAY));
            mins.setCurrentItem(calendar.get(calendar.MINUTE));
        }


        bleConfig = new BleCallback();
        rightButton.setOnClickListener(new View.OnClickListener() {
            // Both are filled in by onClick and then read by sendToDevice, saveToDatabase and
            // hasDuplicateTime, so those methods depend on onClick having run first.
            private int timeSeconds;
            private int frequency;

            @Override
            public void onClick(View v) {
                // The daily label gives 1 for device_type 0 and 2 otherwise, the once label gives
                // 0 or 1, and any other label, such as the work label, gives 3.
                if (frequencyTv.getText().toString().equals(getResources().getString(R.string.diaFrequencyDay))) {
                    if (settings.getInt("device_type") == 0) {
                        frequency = 1;
                    } else {
                        frequency = 2;
                    }
                } else if (frequencyTv.getText().toString().equals(getResources().getString(R.string.diaFrequencyTime))) {
                    if (settings.getInt("device_type") == 0) {
                        frequency = 0;
                    } else {
                        frequency = 1;
                    }

                } else {
                    frequency = 3;
                }

                calendar.set(calendar.HOUR_OF_DAY, hours.getCurrentItem());
                calendar.set(calendar.MINUTE, mins.getCurrentItem());
                calendar.set(calendar.SECOND, 0);
                // Adding the raw offset makes timeSeconds % 86400 the local time of day. For
                // example, at UTC+8 (offset 28800 s), 08:00 local is 00:00 UTC, so epoch seconds ≡
                // 0 mod 86400, and adding 28800 leaves a remainder of 28800, which is 8 × 3600.
                timeSeconds = (int) (calendar.getTimeInMillis() / 1000 + timeZone.getRawOffset() / 1000);


                // On a clash, only the dialog is shown; nothing is saved or sent, and the screen
                // stays open.
                if (hasDuplicateTime()) {
                    repeatDialog.setDialogTitle(ActivityAssistSetTime.this.getString(R.string.diaRepeatsetting)).
                            setChooseVisible(true).
                            show();
                } else {
                    // The row is written before sendToDevice, so for device types other than 0,
                    // syncAlarms is called after the new row exists.
                    saveToDatabase(tipName);
                    sendToDevice(tipCode);
                    finish();
                }

            }


            // For device_type 0, the slot is written directly, and only tip code 3 passes the
            // cached oneDrinkValue as the last argument, with 0 used otherwise; other types resync
            // all alarms. Without a helper, a toast is shown, but the database row has already
            // been saved.
            private void sendToDevice(int tipCode) {
                if (bleHelper != null) {
                    if (settings.getInt("device_type") == 0) {
                        if (tipCode != 3) {
                            bleHelper.sendClockSetting(clockNo, 1, frequency, 1, tipCode, timeSeconds, 0);
                        } else {
                            bleHelper.sendClockSetting(clockNo, 1, frequency, 1, tipCode, timeSeconds, settings.getInt("oneDrinkValue"));
                        }

                    } else {
                        bleHelper.syncAlarms(ActivityAssistSetTime.this, settings.getInt("device_type"));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.str_bindservice_fail, Toast.LENGTH_LONG).show();
                }
            }

            // Edit mode updates the row whose first column matches clockNo; otherwise a new row is
            // inserted.
            private void saveToDatabase(String tipName) {
                if (settings.getInt("device_type") == 0) {
                    ContentValues values = new ContentValues();
                    values.put("a0801", clockNo);
                    values.put("a0805", frequency);
                    values.put("a0804", 1);
                    values.put("a0803", timeSeconds);
                    values.put("a0802", tipCode);
                    values.put("a0806", settings.getInt("oneDrinkValue"));
                    if (editMode) {
                        DatabaseManager.getInstance(ActivityAssistSetTime.this).update("a08", values,
                                "a0801=" + clockNo, null);
                    } else {
                        DatabaseManager.getInstance(ActivityAssistSetTime.this).insert("a08", values);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("a0901", clockNo);
                    //标志
                    values.put("a0902", 1);

                    values.put("a0903", frequency);
                    // a0904 is written only when device_type is 2.
                    if (settings.getInt("device_type") == 2) {
                        values.put("a0904", tipCode);
                    }
                    Log.i(TAG, "timeFrequency " + frequency);
                    // Frequency 3 sets all five of a0906 to a0910 to 1; any other frequency sets
                    // them to 0.
                    if (frequency == 3) {
                        values.put("a0906", 1);
                        values.put("a0907", 1);
                        values.put("a0908", 1);
                        values.put("a0909", 1);
                        values.put("a0910", 1);
                    } else {
                        values.put("a0906", 0);
                        values.put("a0907", 0);
                        values.put("a0908", 0);
                        values.put("a0909", 0);
                        values.put("a0910", 0);
                    }
                    values.put("a0905", 0);
                    values.put("a0911", 0);
                    values.put("a0912", timeSeconds);
                    if (editMode) {
                        DatabaseManager.getInstance(ActivityAssistSetTime.this).update("a09", values,
                                "a0901=" + clockNo, null);
                    } else {
                        DatabaseManager.getInstance(ActivityAssistSetTime.this).insert("a09", values);
                    }
                }
            }

            // Scans the device type's table (a08, or a09) for another clock at the same time of day;
            // the row of the clock being edited is left out. An empty table returns false. A null or
            // non-numeric time throws.
            private boolean hasDuplicateTime() {
                boolean hasDuplicateTime = false;
                String table = settings.getInt("device_type") == 0 ? "a08" : "a09";
                List<HashMap<String, String>> query = DatabaseManager.getInstance(ActivityAssistSetTime.this).query(table, null, table + "01<>" + clockNo, null, null);
                for (int i = 0; i < query.size(); i++) {
                    // Comparing remainders mod 86400 ignores the date; for example, 115200 and
                    // 28800 both give 28800 and count as the same time.
                    if (Integer.parseInt(query.get(i).get(table.equals("a08") ? "a0803" : "a0912")) % 86400 == timeSeconds % 86400) {
                        hasDuplicateTime = true;
                        break;
                    }
                }
                return hasDuplicateTime;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing bleHelper here makes later clicks take the no-device branches until onStart
        // connects again.
        if (bleBinder != null) {
            bleBinder.unbind(this);
            bleBinder = null;
            bleHelper = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bleHelper is assigned only asynchronously in onConnected, so a click made before that
        // callback finds it null.
        if(MainActivity.blueConnected){
        bleBinder = new BleConnector();
        bleBinder.connect(this, bleConfig, new BleConnector.ConnectListener() {
            @Override
            public void onConnected() {
                Log.i(TAG, "onlyBindBluetooth is called");
                bleHelper = bleBinder.getBleHelper();
            }
        });
        }
    }
}
