/*
 * Runs the "other settings" screen for a connected cup: a high-temperature threshold, a
 * screen-light switch and a link to unit settings. Values are cached in CacheStore first and then
 * sent through a BleHelper, which arrives asynchronously from BleConnector.connect in onStart.
 * Until that helper exists, light changes are refused and threshold entries are dropped. Device
 * replies arrive in bleCallback and are reported on the shared dialog. An EventBus "refresh_unit"
 * post redraws the views from the cache, and the subscription lasts from onCreate to onDestroy.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.Locale;

public class ActivityOtherSetting extends HdBaseTitleActivity {
    private Intent intent;
    /**
     * Holds the last non-zero cached threshold in °C; it stays 0 until showHighTempDialog finds a
     * stored value.
     */
    private int temperature;
    @BindView(R.id.other_rl_high_temp)
    RelativeLayout otherRlHighTemp;
    @BindView(R.id.other_tv_high_temp)
    TextView otherTvHighTemp;
    @BindView(R.id.other_img_light)
    ImageView otherImgLight;
    @BindView(R.id.other_rl_unit)
    RelativeLayout otherRlUnit;
    private ViewDialogRegister dialog;
    @BindView(R.id.other_rl_light)
    RelativeLayout otherRlLight;
    @BindView(R.id.light_Screen_S1S_tip)
    TextView lightScreenS1STip;
    private BleConnector bleManager;
    private BleHelper bleHelper;
    private final String tag = "ActivityOtherSetting";
    private CacheStore preferences;
    /**
     * Set only inside showHighTempDialog: "℃" when a threshold is cached, and "℉" whenever
     * Fahrenheit is chosen.
     */
    private String unitSymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_setting);
        ButterKnife.bind(this);
        title = getString(R.string.new_other_setting_title);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        preferences = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        refreshViews();
        bindClickListeners();
        applyViewEffects();
    }

    private void refreshViews() {
        showHighTemp(preferences.getInt("highTemperature"));
        // The light row appears only for device types 0 and 2, with the extra tip shown for type 2
        // alone; for every other type the row is hidden.
        if (preferences.getInt("device_type") == 0 || preferences.getInt("device_type") == 2) {
            otherRlLight.setVisibility(View.VISIBLE);
            if (preferences.getInt("device_type") == 2) {
                lightScreenS1STip.setVisibility(View.VISIBLE);
            }
            if (preferences.getBoolean("lightScreen")) {
                otherImgLight.setImageResource(R.drawable.dark_switch_on_3x);
            } else {
                otherImgLight.setImageResource(R.drawable.dark_switch_off_3x);
            }
        } else {
            otherRlLight.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        otherRlHighTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 devices must pass isVersionAtLeast(25) before the threshold dialog opens,
                // otherwise a version notice is shown; other types skip the check.
                if (preferences.getInt("device_type") == 0) {
                    if (isVersionAtLeast(25)) {
                        showHighTempDialog();
                    } else {
                        dialog.setDialogTitle(getString(R.string.actSetingVersionTip)).setChooseVisible(true).show();
                    }
                } else {
                    showHighTempDialog();
                }
            }
        });
        otherImgLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the global connected flag and a helper from onConnected are needed; while
                // the connection is still being set up after onStart the helper is null, and the
                // tap shows the not-connected notice.
                if (MainActivity.blueConnected && bleHelper != null) {
                    if (preferences.getBoolean("lightScreen")) {
                        // The cache and the image change before the command is sent, and no reply
                        // is awaited before the notice dialog opens.
                        preferences.putBoolean("lightScreen", false);
                        otherImgLight.setImageResource(R.drawable.dark_switch_off_3x);
                        if (preferences.getInt("device_type") == 0) {
                            bleHelper.setScreenLight(2);
                        } else {
                            // Non-type-0 devices get the light state inside a full display-mode
                            // command: safety flag as 1 or 0, the cached temperature and weight
                            // units, then 0 for off or 1 for on, and a trailing 2.
                            bleHelper.setDisplayMode(preferences.getBoolean("heighSafe") ? 1 : 0, preferences.getInt("unit_temperature_choose"),
                                    preferences.getInt("unit_weight_choose"), 0, 2);
                        }
                        dialog.setDialogTitle(getString(R.string.new_other_setting_close_light)).setChooseVisible(true).show();
                    } else {
                        preferences.putBoolean("lightScreen", true);
                        otherImgLight.setImageResource(R.drawable.dark_switch_on_3x);
                        if (preferences.getInt("device_type") == 0) {
                            bleHelper.setScreenLight(0);
                        } else {
                            bleHelper.setDisplayMode(preferences.getBoolean("heighSafe") ? 1 : 0, preferences.getInt("unit_temperature_choose"), preferences.getInt("unit_weight_choose"), 1, 2);
                        }
                        dialog.setDialogTitle(getString(R.string.new_other_setting_open_light)).setChooseVisible(true).show();
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }
            }
        });
        otherRlUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    intent = new Intent(ActivityOtherSetting.this, ActivityUnitSetting.class);
                    startActivity(intent);
                } else {
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }
            }
        });
    }

    public void showHighTempDialog() {
        if (preferences.getInt("highTemperature") != 0) {
            temperature = preferences.getInt("highTemperature");
            unitSymbol = "℃";
        }
        int shownTemperature = temperature;
        if (preferences.getInt("unit_temperature_choose") == 1) {
            // The value is rounded to one decimal and then truncated: 37 °C gives 98.6, shown as
            // 98 °F, and 60 °C gives exactly 140.
            shownTemperature = (int) Double.parseDouble(String.format(Locale.US, "%.1f", Double.valueOf(32.0 + 1.8 * temperature)));
            unitSymbol = "℉";
        }
        new ViewDialogRegister(this, R.style.MyDialog).setDialogTitle(getString(R.string.custom_high_temp))
                .setContent(getString(R.string.actSetingTempratureTip))
                .setContentColor(getResources().getColor(R.color.new_droplet_text_color2))
                .setChooseVisible(true)
                .setEditContent(shownTemperature + "", unitSymbol).setInputListener(new ViewDialogRegister.InputListener() {
            @Override
            public void onInput(ViewDialogRegister dialog, String msg) {
                if (TextUtils.isEmpty(msg.trim())) {
                    dialog.setMessage(getString(R.string.highTempInputNo));
                    dialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                } else {
                    // The range check below works in °C: an entry of 98 °F becomes round(66 / 1.8)
                    // = round(36.67) = 37, and 140 °F becomes 60.
                    int inputNumber = Integer.parseInt(msg);
                    // The dialog shows °F when that unit is chosen; the checks and the cup take °C.
                    if (preferences.getInt("unit_temperature_choose") == 1) {
                        inputNumber = (int) Math.round((inputNumber - 32) / 1.8);
                    }
                    // Accepted values run from 36 to 99 °C inclusive; anything else keeps the
                    // dialog open with the threshold message in the highlight colour.
                    if (inputNumber != 0 && inputNumber >= 36 && inputNumber < 100) {
                        Log.i(tag, " inputNumber > 36 ");
                        dialog.dismiss();
                        // Without a helper the dialog still closes, but the value is neither
                        // cached nor sent.
                        if (bleHelper != null) {
                            Log.i(tag, " 发出请求-----------> ");
                            preferences.putInt("highTemperature", inputNumber);
                            showHighTemp(inputNumber);
                            if (preferences.getInt("device_type") == 0) {
                                bleHelper.setHighTemperature(inputNumber, preferences.getInt("device_type"));
                            } else {
                                // other devices take the value as an offset from 36
                                bleHelper.setHighTemperature(inputNumber - 36, preferences.getInt("device_type"));
                            }
                        }
                    } else {
                        dialog.setMessage(getString(R.string.actSetingTemperatureThreshold));
                        dialog.setContentTextColor(getResources().getColor(R.color.new_friend_first));
                    }
                }
            }
        }).setCancelVisible(true).show();
    }

    private void applyViewEffects() {
        CommonUtils.addPressAlphaEffect(otherRlHighTemp);
    }

    /**
     * Takes °C and shows it in the chosen unit with the same truncating conversion as the dialog,
     * so a stored 37 reads as "98℉".
     */
    public void showHighTemp(int temperature) {
        if (preferences.getInt("unit_temperature_choose") == 0) {
            otherTvHighTemp.setText(temperature + "℃");
        } else {
            otherTvHighTemp.setText((int) Double.parseDouble(String.format(Locale.US, "%.1f", Double.valueOf(32.0 + 1.8 * temperature)))
                    + "℉");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connector is created even when disconnected, so onDestroy can check its bound flag
        // without a null test.
        if (bleManager == null) {
            bleManager = new BleConnector();
        }
        if (MainActivity.blueConnected) {
            if (bleHelper != null) {
                // The old connector unbinds before it is replaced, so only one service binding is
                // held and a helper from the previous bind is dropped.
                bleManager.unbind(this);
                bleHelper = null;
            }
            bleManager = new BleConnector();
            bleManager.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleManager.getBleHelper();
                }
            });
        }
    }

    /**
     * Unbinds once bound, even before onConnected supplied a helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleManager != null && bleManager.bound) {
            bleManager.unbind(this);
            bleHelper = null;
        }
        // Pairs with the register call in onCreate, ending "refresh_unit" deliveries.
        EventBus.getDefault().unregister(this);
    }

    private BleCallback bleCallback = new BleCallback() {
        @Override
        protected void answerHighTemperature(BleMessage msg) {
            super.answerHighTemperature(msg);
            // Replies not flagged right are ignored; the first two data bytes both zero mean
            // success, and any other value shows the failure notice. Either way, a showing
            // progress dialog is dismissed first.
            if (msg.isRight) {
                if (msg.data[0] == 0 && msg.data[1] == 0) {
                    if (isProgressShowing()){
                        dismissProgressDialog();
                    }
                    dialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true).show();
                } else {
                    if (isProgressShowing()){
                        dismissProgressDialog();
                    }
                    dialog.setDialogTitle(getString(R.string.setFail)).setChooseVisible(true).show();
                }
            }
        }

        @Override
        protected void onSoftVersion(BleProtocol.SoftVersionMessage message) {
            super.onSoftVersion(message);
            //处理数据,转换成字符串
            byte[] bytes = new byte[11];
            // Only the first 11 bytes are decoded, with the platform default charset, and the
            // result is only logged.
            System.arraycopy(message.data, 0, bytes, 0, 11);
            String softVer = new String(bytes);
            Log.i("answerMemoryVersion", " 存储器上软件版本" + softVer);
        }

        @Override
        protected void answerUpdateHeydo(BleProtocol.UpdateHeydoAnswer answerUpdateHeydo) {
            Log.d(tag, "answerUpdateHeydo-" + answerUpdateHeydo.result);
        }

        @Override
        protected void answerSetResult(BleMessage message) {
            super.answerSetResult(message);
            // Only a zero first byte produces a notice; other results pass silently.
            if (message.data[0] == 0) {
                dialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true).show();
            }
        }

        @Override
        protected void answerStatus(BleProtocol.StatusMessage message) {
            super.answerStatus(message);
        }
    };

    /**
     * The int payload is ignored; refreshViews rereads the cache, so the threshold text is redrawn
     * in whatever unit is now stored.
     */
    @Subscriber(tag = "refresh_unit")
    public void eventBusUnitChange(int unitType) {
        refreshViews();
    }

}
