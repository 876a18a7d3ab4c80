/*
 * Sets the device's speaker volume and LED brightness with two seek bars. It shows the saved
 * values offset by one. Once a BleConnector bound with callback has supplied a BleHelper, each new
 * slider value is sent through it. When the device confirms a change, callback stores the value
 * and sends a combined disturb-mode packet that also carries the other stored settings, so both
 * values stay paired on the device.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.xw.repo.BubbleSeekBar;

public class ActivityVolumeLight extends HdBaseTitleActivity{
	protected static final String TAG = "ActivityVolumeLight";
    @BindView(R.id.seek_bar_volume)
    BubbleSeekBar seekBarVolume;
    @BindView(R.id.seek_bar_light)
    BubbleSeekBar seekBarLight;
    private ViewDialogRegister dialog;
    private CacheStore prefs;
    private BleHelper bleHelper;
    private BleConnector bleConnector;
    /**
     * Shared between the slider listeners and callback: a listener writes the value it sends, and
     * the matching result handler later saves whatever is in the field.
     */
    private int volume;
    private int light;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_volume_light);
        ButterKnife.bind(this);
        title = getString(R.string.new_volume_light_title);
        super.onCreate(savedInstanceState);

        // The title bar's right button is hidden on this screen.
        rightButton.setVisibility(View.GONE);

        prefs = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);

        // Ensures a connector exists even without a Bluetooth link, so onDestroy can read its
        // bound flag.
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        if (MainActivity.blueConnected) {
            bleConnector = new BleConnector();
            bleConnector.connect(this, callback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    ActivityVolumeLight.this.bleHelper = ActivityVolumeLight.this.bleConnector.getBleHelper();
                }
            });
        }

        // Progress is set before the listeners are attached, so loading the saved values cannot
        // send anything through them.
        syncProgressFromPrefs();
        initSeekBarListeners();
    }

    private void initSeekBarListeners() {
        seekBarVolume.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                Log.i("ActivityVolumeLight", "seekBarVolume ----->onProgressChanged");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                Log.i("ActivityVolumeLight", "seekBarVolume ----->getProgressOnActionUp" + progress);
                // Progress runs one above the stored scale, so releasing the slider at 5 sends
                // volume 4. If no helper exists yet, the value stays in the field but nothing is
                // sent.
                volume = progress - 1;
                if (bleHelper != null) {
                    bleHelper.setVolume(volume);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                Log.i("ActivityVolumeLight", "seekBarVolume ----->getProgressOnFinally");
            }
        });

        seekBarLight.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                // Brightness is sent from the finally callback rather than on release. The leading
                // arguments are fixed and the shifted level goes last.
                light = progress - 1;
                if (bleHelper != null) {
                    bleHelper.setLightColor(0, -127, -127, 50, light);
                }
            }
        });
    }

    private void syncProgressFromPrefs() {
        // Stored values are shown one higher: a saved system_volume of 4 puts the slider at 5,
        // matching the minus one applied on release.
        volume = prefs.getInt("system_volume") + 1;
        Log.i(TAG, "volume ----->" + volume);
        seekBarVolume.setProgress(volume);
        light = prefs.getInt("led_luminance") + 1;
        seekBarLight.setProgress(light);
        Log.i(TAG, "light ----->" + light);
    }

    private BleCallback callback = new BleCallback() {
        @Override
        protected void onVolumeResult(BleMessage bleMessage) {
            super.onVolumeResult(bleMessage);
            // A first data byte of 0 is the only case acted on; any other reply leaves prefs
            // untouched.
            if (bleMessage.data[0] == 0) {
                Log.i(TAG, "volume = " + volume);
                prefs.putInt("system_volume", volume);
                int ledluminance = prefs.getInt("led_luminance");
                // The two flags map in opposite senses: disturb true sends 1, while remind true
                // sends 0. With disturb on, remind on, luminance 3 and volume 4, the call is
                // setDisturbMode(1, 0, 3, 4, device_type).
                int disturbAlert = prefs.getBoolean("is_disturb_choose") ? 1 : 0;
                int reminAlert = prefs.getBoolean("is_remind_choose") ? 0 : 1;
                bleHelper.setDisturbMode(disturbAlert, reminAlert, ledluminance, volume, prefs.getInt("device_type"));
            }
        }

        @Override
        protected void onLightResult(BleMessage bleMessage) {
            super.onLightResult(bleMessage);
            if (bleMessage.data[0] == 0) {
                Log.i(TAG, "light = " + light);
                // Mirrors the volume handler, with the new light level replacing the stored
                // luminance in the packet.
                prefs.putInt("led_luminance", light);
                int systemVolume = prefs.getInt("system_volume");
                int disturbAlert = prefs.getBoolean("is_disturb_choose") ? 1 : 0;
                int reminAlert = prefs.getBoolean("is_remind_choose") ? 0 : 1;
                bleHelper.setDisturbMode(disturbAlert, reminAlert, light, systemVolume, prefs.getInt("device_type"));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds once bound, even before a helper was obtained.
        if (bleConnector.bound) {
            bleConnector.unbind(this);
            bleHelper = null;
        }
    }
}
