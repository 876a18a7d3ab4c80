/*
 * Screen with one on/off switch for a do-not-disturb setting. It loads the switch state from
 * CacheStore and lets the user flip it. On save it sends the mode over Bluetooth through
 * BleHelper, together with the cached backlight, volume and device type values. BleHelper arrives
 * later through BleConnector's onConnected, so a save before that, or while MainActivity reports
 * no Bluetooth link, only writes the cache. Device replies come back in bleCallback, which shows
 * the shared ViewDialogRegister and closes the screen on success; onDestroy releases the connector
 * and the dialog.
 */
package com.welnovik.heydo.activity.disturb;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ActivityDisturbC1 extends HdBaseTitleActivity {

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
    /**
     * Switch state as shown on screen. It is loaded from the is_disturb_choose cache key and
     * written back only on save, so leaving without saving discards a toggle.
     */
    private boolean disturbEnabled;
    /**
     * Read once from is_remind_choose and never changed on this screen; its only use is to pick
     * reminderMode on save.
     */
    private boolean remindEnabled;
    private CacheStore cacheStore;
    private ViewDialogRegister dialog;
    /**
     * Null until BleConnector reports the connection, and set back to null in onDestroy; every
     * send checks it first.
     */
    private BleHelper bleHelper;
    private BleConnector bleConnector;

    private int customMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, the view bindings and the title are all in place before the base
        // onCreate runs; the right button is relabelled and resized only after it.
        setContentView(R.layout.activity_activity_disturb);
        ButterKnife.bind(this);
        title = getString(R.string.act_disturb_set);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        rightButton.setText(R.string.save);
        // Let the right button size itself to the Save label instead of using its layout
        // dimensions.
        ViewGroup.LayoutParams vp = rightButton.getLayoutParams();
        vp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(vp);

        dialog = new ViewDialogRegister(ActivityDisturbC1.this, R.style.MyDialog);
        cacheStore = CacheStore.getInstance(this);
        // initState reads cacheStore and the bound views, so it must run after both are set up.
        initState();
        initListeners();
    }

    private void initState() {
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        // Connect only when the main screen reports a live Bluetooth link; otherwise bleHelper
        // stays null and a save reaches the cache only.
        if (MainActivity.blueConnected) {
            bleConnector.connect(ActivityDisturbC1.this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });
        }

        disturbEnabled = cacheStore.getBoolean("is_disturb_choose");
        remindEnabled = cacheStore.getBoolean("is_remind_choose");


        if (disturbEnabled == false) {
            ivDisturbSwitch.setImageResource(R.drawable.dark_switch_off_3x);
        } else {
            ivDisturbSwitch.setImageResource(R.drawable.dark_switch_on_3x);

        }

        // The custom time row is hidden whatever the switch state, so this screen offers only the
        // on/off mode.
        rlCustomTime.setVisibility(View.GONE);

    }

    private void initListeners() {
        ivDisturbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only changes the icon and the in-memory flag; nothing is sent or cached
                // until save.
                if (disturbEnabled == true) {
                    ivDisturbSwitch.setImageResource(R.drawable.dark_switch_off_3x);
                    disturbEnabled = false;
                } else {
                    ivDisturbSwitch.setImageResource(R.drawable.dark_switch_on_3x);
                    disturbEnabled = true;

                }
            }
        });

    }

    @Override
    protected void onRightBtnClick(View view) {
        super.onRightBtnClick(view);

        int disturbMode = 0;
        int reminderMode = 0;

        // Worked example: switch on with remindEnabled true gives disturbMode 1 and reminderMode
        // 0. The reminder flag maps inverted: true becomes 0 and false becomes 1.
        if (disturbEnabled) {
            disturbMode = 1;
        } else {
            disturbMode = 0;
        }

        if (remindEnabled) {
            reminderMode = 0;
        } else {
            reminderMode = 1;
        }


        // Backlight, volume and device type are taken from the cache as stored; this screen does
        // not edit them.
        int backlight = cacheStore.getInt("led_luminance");
        int sysVolumeLevel = cacheStore.getInt("system_volume");
        int type = cacheStore.getInt("device_type");

        // With no helper the command is skipped, but the switch state below is still cached.
        if (bleHelper != null) {
            bleHelper.setDisturbMode(disturbMode, reminderMode, backlight, sysVolumeLevel, type);
        }

        cacheStore.putBoolean("is_disturb_choose",disturbEnabled);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Connector release and dialog dismissal run once the service was bound, even before
        // onConnected had set bleHelper.
        if (bleConnector.bound) {
            bleConnector.unbind(ActivityDisturbC1.this);

            bleHelper = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    /**
     * 蓝牙回调
     */
    private BleCallback bleCallback = new BleCallback() {

        @Override
        protected void answerSetNoDisturbing(final BleMessage msg) {
            super.answerSetNoDisturbing(msg);
            Log.d(TAG, "answerSetNoDisturbing:" + msg.data);
            Log.i(TAG, "提醒模式设置成功");
            // Only a zero first byte gets a dialog, and its confirm button closes the screen. Any
            // other reply is only logged.
            if (msg.data[0] == 0) {
                dialog.setDialogTitle(ActivityDisturbC1.this.getString(R.string.setSuccess)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityDisturbC1.this.finish();

                            }
                        }).setCancelVisible(false).show();
            }
        }

        @Override
        protected void answerVoiceMode(BleMessage msg) {
            super.answerVoiceMode(msg);
            Log.i(TAG, "answerVoiceMode" + BleByteUtil.bytesToInt(msg.data, false));
            // The reply payload is read as an int. 0 shows success and closes the screen on
            // confirm; 255 shows the not-supported message and only dismisses; any other value
            // shows nothing.
            int i = BleByteUtil.bytesToInt(msg.data, false);
            if (i == 0) {
                dialog.setDialogTitle(ActivityDisturbC1.this.getString(R.string.setSuccess)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityDisturbC1.this.finish();

                            }
                        }).setCancelVisible(false).show();
            } else if (i == 255) {
                dialog.setDialogTitle(ActivityDisturbC1.this.getString(R.string.new_disturb_not_support)).setChooseVisible(true)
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
