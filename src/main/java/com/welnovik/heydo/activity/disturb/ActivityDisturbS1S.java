/*
 * Do-not-disturb screen with only one switch, loaded from the is_disturb_choose cache key and
 * toggled in memory. On save it sends the mode through BleHelper with fixed reminder, backlight
 * and volume values plus the cached device type, then caches the switch. BleHelper is filled in
 * only after BleConnector connects, which is tried only when MainActivity reports a Bluetooth
 * link; until then a save does nothing. The device's reply in bleCallback shows a success dialog
 * whose confirm closes the screen.
 */
package com.welnovik.heydo.activity.disturb;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivityDisturbS1S extends HdBaseTitleActivity {

    private static final String TAG = "ActivityDisturb";
    @BindView(R.id.iv_disturb_switch)
    ImageView ivDisturbSwitch;
    /**
     * On-screen switch state; it is written back to the cache only after a command has been sent.
     */
    private boolean disturbEnabled;
    private CacheStore cacheStore;
    private ViewDialogRegister dialog;
    private BleHelper bleHelper;
    private BleConnector bleConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_activity_disturb);
        ButterKnife.bind(this);
        title = getString(R.string.act_disturb_set);
        // The view bindings and the title are in place before the base onCreate; the right button
        // is adjusted only after it.
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        rightButton.setText(R.string.save);
        ViewGroup.LayoutParams vp = rightButton.getLayoutParams();
        vp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(vp);

        dialog = new ViewDialogRegister(ActivityDisturbS1S.this, R.style.MyDialog);
        cacheStore = CacheStore.getInstance(this);
        initState();
        initListeners();
    }

    private void initState() {
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        // Without a reported Bluetooth link no connection is tried, so bleHelper stays null and
        // save returns early.
        if (MainActivity.blueConnected) {
            bleConnector.connect(ActivityDisturbS1S.this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnector.getBleHelper();
                }
            });
        }

        disturbEnabled = cacheStore.getBoolean("is_disturb_choose");

        if (disturbEnabled == false) {
            ivDisturbSwitch.setImageResource(R.drawable.dark_switch_off_3x);
        } else {
            ivDisturbSwitch.setImageResource(R.drawable.dark_switch_on_3x);
        }
    }

    private void initListeners() {
        ivDisturbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only changes the icon and the flag; nothing reaches the device or the
                // cache until save.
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

        // Worked example: switch on sends disturbMode 1, reminderMode 0, backlight 0, volume 8 and
        // the cached device type.
        if (disturbEnabled) {
            disturbMode = 1;
        } else {
            disturbMode = 0;
        }
        int backlight = 0;
        int sysVolumeLevel = 8;
        int type = cacheStore.getInt("device_type");

        // The check comes after the values are built but before both the send and the cache write,
        // so with no helper nothing changes at all.
        if (bleHelper == null) {
            return;
        }
        bleHelper.setDisturbMode(disturbMode, reminderMode, backlight, sysVolumeLevel, type);

        cacheStore.putBoolean("is_disturb_choose",disturbEnabled);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Connector release and dialog dismissal run only once connect had been started.
        if (bleConnector.bound) {
            bleConnector.unbind(ActivityDisturbS1S.this);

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
            // Only a zero first byte shows the success dialog, whose confirm closes the screen;
            // other replies are only logged.
            if (msg.data[0] == 0) {
                dialog.setDialogTitle(ActivityDisturbS1S.this.getString(R.string.setSuccess)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                dialog.dismiss();
                                ActivityDisturbS1S.this.finish();

                            }
                        }).setCancelVisible(false).show();
            }
        }

    };

}
