/*
 * Screen for a do-not-disturb switch with a start and an end time. Each time is picked from a
 * 24-hour TimePickerDialog and shown as HH:mm. initState loads the state from CacheStore. On save,
 * onRightBtnClick turns the times into minutes of the day, sends them through BleHelper and writes
 * the cache, or refuses an invalid window with a dialog. BleHelper is set only after BleConnector
 * connects, and a save before that does nothing at all. Device replies arrive in bleCallback,
 * which shows the shared dialog and closes the screen when the device reports success.
 */
package com.welnovik.heydo.activity.disturb;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.bluetooth.message.BleByteUtil;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityDisturbS1 extends HdBaseTitleActivity {

    private static final String TAG = "ActivityDisturb";
    @BindView(R.id.iv_disturb_switch)
    ImageView ivDisturbSwitch;
    @BindView(R.id.tv_disturb_time)
    TextView tvDisturbTime;
    @BindView(R.id.et_custom_time1)
    TextView etCustomTime1;
    @BindView(R.id.et_custom_time2)
    TextView etCustomTime2;
    @BindView(R.id.rl_custom_time)
    RelativeLayout rlCustomTime;
    @BindView(R.id.disturb_txt_default)
    TextView disturbTxtDefault;
    @BindView(R.id.disturb_txt_simple)
    TextView disturbTxtSimple;
    @BindView(R.id.disturb_ll_voice)
    LinearLayout disturbLlVoice;
    private boolean disturbEnabled;
    private boolean remindEnabled;
    private CacheStore cacheStore;
    private ViewDialogRegister dialog;
    private BleHelper bleHelper;
    private BleConnector bleConnector;
    private boolean timeChanged = false;
    /**
     * Shared by both time pickers, and each listener writes into it before formatting. So either
     * picker opens at the last time picked with either one, or at the creation time before any
     * pick.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);             // 系统当前时间
    /**
     * HH:mm always gives a two-digit hour and minute in 24-hour form, which the digit-by-digit
     * parsing on save depends on.
     */
    DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and the title is set before the base onCreate runs; the right button is
        // adjusted only after it.
        setContentView(R.layout.activity_activity_disturb);
        ButterKnife.bind(this);
        title = getString(R.string.act_disturb_set);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        rightButton.setText(R.string.save);
        ViewGroup.LayoutParams vp = rightButton.getLayoutParams();
        vp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(vp);

        dialog = new ViewDialogRegister(ActivityDisturbS1.this, R.style.MyDialog);
        cacheStore = CacheStore.getInstance(this);
        initState();
        initListeners();
    }

    private void initState() {
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        if (MainActivity.blueConnected) {
            bleConnector.connect(ActivityDisturbS1.this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });
        }

        disturbEnabled = cacheStore.getBoolean("is_disturb_choose");
        remindEnabled = cacheStore.getBoolean("is_remind_choose");


        // With the switch on, the time row is shown; with it off, the row keeps whatever
        // visibility the layout gives it.
        if (disturbEnabled == false) {
            ivDisturbSwitch.setImageResource(R.drawable.dark_switch_off_3x);
        } else {
            ivDisturbSwitch.setImageResource(R.drawable.dark_switch_on_3x);
            rlCustomTime.setVisibility(View.VISIBLE);
        }

        if (disturbEnabled == true) {
            rlCustomTime.setVisibility(View.VISIBLE);

        }

        // Cached times are used only when both keys hold something other than "0". Otherwise both
        // fields fall back to 00:00, which save treats as the whole day.
        if (!"0".equals(cacheStore.getString("the_disturb_start_time")) && !"0".equals(cacheStore.getString("the_disturb_end_time"))) {
            etCustomTime1.setText(cacheStore.getString("the_disturb_start_time"));
            etCustomTime2.setText(cacheStore.getString("the_disturb_end_time"));

        } else {
            etCustomTime1.setText("00:00");
            etCustomTime2.setText("00:00");
        }
    }

    private void initListeners() {
        etCustomTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument asks for a 24-hour picker, so hourOfDay comes back from 0 to
                // 23.
                new TimePickerDialog(ActivityDisturbS1.this, startTimeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();

            }
        });
        etCustomTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(ActivityDisturbS1.this, endTimeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });
        ivDisturbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling flips the icon, the flag and the time row's visibility; nothing is sent
                // or cached until save.
                if (disturbEnabled == true) {
                    ivDisturbSwitch.setImageResource(R.drawable.dark_switch_off_3x);
                    disturbEnabled = false;
                    rlCustomTime.setVisibility(View.GONE);
                } else {
                    ivDisturbSwitch.setImageResource(R.drawable.dark_switch_on_3x);
                    disturbEnabled = true;
                    rlCustomTime.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    @Override
    protected void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        // With no helper, save returns at once: nothing is sent, and neither the times nor the
        // switch are cached.
        if (bleHelper == null) {
            return;
        }
        timeChanged = true;
        if (disturbEnabled) {
            // Both fields at 00:00 mean the whole day. The end field becomes 23:59, and the window
            // 0 to 1439 minutes (23 × 60 + 59) is sent with mode 3.
            if ("00:00".equals(etCustomTime1.getText().toString()) && "00:00".equals(etCustomTime2.getText().toString())) {
                etCustomTime2.setText("23:59");
                bleHelper.setCustomNoDisturb(3, 0, 1439, 65535, 65535);
                cacheStore.putString("the_disturb_start_time", etCustomTime1.getText().toString());
                cacheStore.putString("the_disturb_end_time", "23:59");
            } else {
                String[] time1 = etCustomTime1.getText().toString().split(":");
                // Minutes of the day are read from fixed digit positions, so each side must have
                // exactly two digits. Example: 07:30 gives 0×600 + 7×60 + 3×10 + 0 = 450.
                int time_1 = (Integer.parseInt(time1[0].substring(0, 1)) * 10 * 60) + (Integer.parseInt(time1[0].substring(1, 2)) * 60) + (Integer.parseInt(time1[1].substring(0, 1)) * 10) + (Integer.parseInt(time1[1].substring(1, 2)));

                String[] time2 = etCustomTime2.getText().toString().split(":");
                int time_2 = (Integer.parseInt(time2[0].substring(0, 1)) * 10 * 60) + (Integer.parseInt(time2[0].substring(1, 2)) * 60) + (Integer.parseInt(time2[1].substring(0, 1)) * 10) + (Integer.parseInt(time2[1].substring(1, 2)));

                Log.i(TAG, "time1 = " + etCustomTime1.getText().toString() + "----" + time1[0] + "---" + time1[1] + "----" + time_1);
                Log.i(TAG, "time2 = " + etCustomTime2.getText().toString() + "----" + time2[0] + "---" + time2[1] + "----" + time_2);

                // The window must end strictly after it starts on the same day. So 22:00 to 06:00,
                // or equal times, are refused with a dialog; nothing is sent and the cached times
                // and switch stay unchanged.
                if (time_2 > time_1) {
                    bleHelper.setCustomNoDisturb(1, time_1, time_2, 65535, 65535);
                    cacheStore.putString("the_disturb_start_time", etCustomTime1.getText().toString());
                    cacheStore.putString("the_disturb_end_time", etCustomTime2.getText().toString());
                } else {
                    dialog.setDialogTitle(getString(R.string.new_disturb_remind)).setChooseVisible(true).show();
                    return;
                }
            }
        } else {
            // With the switch off, mode 3 is sent with every time field at 65535, and both cached
            // times are reset to 00:00, so reopening the screen shows the whole-day default.
            bleHelper.setCustomNoDisturb(3, 65535, 65535, 65535, 65535);
            cacheStore.putString("the_disturb_start_time", "00:00");
            cacheStore.putString("the_disturb_end_time", "00:00");
        }

        // Reached only after a send, so a refused window or a missing helper leaves the cached
        // switch unchanged.
        cacheStore.putBoolean("is_disturb_choose", disturbEnabled);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Connector release runs once connect was started; a showing dialog is always dismissed.
        if (bleConnector.bound) {
            bleConnector.unbind(ActivityDisturbS1.this);

            bleHelper = null;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 回调
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only the hour and minute are set; the date part of the calendar does not matter to
            // the HH:mm format.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateStartTime();
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateEndTime();
        }
    };

    private void updateStartTime() {
        etCustomTime1.setText(timeFormat.format(calendar.getTime()));
    }

    private void updateEndTime() {
        etCustomTime2.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * 蓝牙回调
     */
    private BleCallback bleCallback = new BleCallback() {
        @Override
        protected void answerCustomNoDisturb(BleMessage msg) {
            super.answerCustomNoDisturb(msg);
            Log.d(TAG, "answerCustomNoDisturb msg:" + msg);
            // A zero first byte means success, and confirm closes the screen. Any other value puts
            // the failure title on the same dialog without setting a confirm action.
            if (msg.data[0] == 0x00) {
                Log.i(TAG, "自定义免打扰设置成功");
                dialog.setDialogTitle(ActivityDisturbS1.this.getString(R.string.setSuccess)).setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {
                    @Override
                    public void onClick(ViewDialogRegister dialog) {
                        dialog.dismiss();
                        ActivityDisturbS1.this.finish();

                    }
                }).show();
            } else {
                Log.i(TAG, "自定义免打扰设置失败");
                dialog.setDialogTitle(ActivityDisturbS1.this.getString(R.string.setFail)).setChooseVisible(true).show();
            }
        }

        @Override
        protected void answerSetNoDisturbing(final BleMessage msg) {
            super.answerSetNoDisturbing(msg);
            Log.d(TAG, "answerSetNoDisturbing:" + msg.data);
            Log.i(TAG, "提醒模式设置成功");
            // Only a zero first byte gets a dialog; other replies are only logged.
            if (msg.data[0] == 0) {
                dialog.setDialogTitle(ActivityDisturbS1.this.getString(R.string.setSuccess)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityDisturbS1.this.finish();

                            }
                        }).setCancelVisible(false).show();
            }
        }

        @Override
        protected void answerVoiceMode(BleMessage msg) {
            super.answerVoiceMode(msg);
            Log.i(TAG, "answerVoiceMode" + BleByteUtil.bytesToInt(msg.data, false));
            // The payload as an int: 0 shows success and closes the screen on confirm, 255 shows
            // the not-supported message, and any other value shows nothing.
            int i = BleByteUtil.bytesToInt(msg.data, false);
            if (i == 0) {
                dialog.setDialogTitle(ActivityDisturbS1.this.getString(R.string.setSuccess)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityDisturbS1.this.finish();

                            }
                        }).setCancelVisible(false).show();
            } else if (i == 255) {
                dialog.setDialogTitle(ActivityDisturbS1.this.getString(R.string.new_disturb_not_support)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();

                            }
                        }).setCancelVisible(false).show();
            }

        }
    };

}
