/*
 * Builds the account and device settings screen inside MainActivity, reading device state from the
 * CacheStore preferences and the activity's static Bluetooth flag. onCreateView binds the views,
 * creates the shared dialog, fetches the account's profile and registers a broadcast receiver
 * before the first refreshUi call. refreshUi shows or hides rows by the stored device_type and
 * firmware checks, and it runs again on resume, on hide or show, and on the "notify:style:change"
 * broadcast. Most row clicks open a settings screen only while MainActivity.blueConnected is true,
 * and otherwise show the shared dialog. The receiver registered on the activity is unregistered in
 * onDestroy.
 */
package com.welnovik.heydo.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAboutHeydo;
import com.welnovik.heydo.activity.ActivityAboutLocal;
import com.welnovik.heydo.activity.ActivityBiaoPan;
import com.welnovik.heydo.activity.ActivityCustomUi;
import com.welnovik.heydo.activity.ActivityNewDevice;
import com.welnovik.heydo.activity.ActivityNormal;
import com.welnovik.heydo.activity.ActivityOtherSetting;
import com.welnovik.heydo.activity.ActivityPeosonal;
import com.welnovik.heydo.activity.ActivityPersonData;
import com.welnovik.heydo.activity.ActivityRepair;
import com.welnovik.heydo.activity.ActivitySeekCup;
import com.welnovik.heydo.activity.ActivitySerchDevice;
import com.welnovik.heydo.activity.ActivityUnitSetting;
import com.welnovik.heydo.activity.ActivityVoiceChange;
import com.welnovik.heydo.activity.ActivityVolumeLight;
import com.welnovik.heydo.activity.ActivityWebShow;
import com.welnovik.heydo.activity.assist.ActivityAssistC1;
import com.welnovik.heydo.activity.assist.ActivityAssistS1;
import com.welnovik.heydo.activity.assist.ActivityAssistS1S;
import com.welnovik.heydo.activity.disturb.ActivityDisturbC1;
import com.welnovik.heydo.activity.disturb.ActivityDisturbS1;
import com.welnovik.heydo.activity.disturb.ActivityDisturbS1S;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.AvatarAnimator;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.CircleImageView;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewFrequencyDialog;

import es.dmoral.toasty.Toasty;

public class FragmentMine extends HandlerFragment {

    private static final String TAG = "FragmentMine";
    @BindView(R.id.mine_imv_head)
    CircleImageView mineImvHead;
    @BindView(R.id.mine_imv_sex)
    ImageView mineImvSex;
    @BindView(R.id.mine_tv_nickname)
    TextView mineTvNickname;
    @BindView(R.id.mine_iv_icon)
    ImageView mineIvIcon;
    @BindView(R.id.mine_tv_device_name)
    TextView mineTvDeviceName;
    @BindView(R.id.mine_img_have_update)
    ImageView mineImgHaveUpdate;
    @BindView(R.id.mine_ll_person_info)
    LinearLayout mineLlPersonInfo;
    @BindView(R.id.mine_rl_device)
    RelativeLayout mineRlDevice;
    @BindView(R.id.mine_rl_normal)
    RelativeLayout mineRlNormal;
    @BindView(R.id.mine_rl_add_device)
    RelativeLayout mineRlAddDevice;
    @BindView(R.id.mine_rl_goal)
    RelativeLayout mineRlGoal;
    @BindView(R.id.mine_goal_tv)
    TextView mineGoalTv;
    @BindView(R.id.mine_rl_remind)
    RelativeLayout mineRlRemind;
    @BindView(R.id.mine_tip_remind)
    TextView mineTipRemind;
    @BindView(R.id.mine_rl_biao_pan)
    RelativeLayout mineRlBiaoPan;
    @BindView(R.id.mine_rl_high_temp)
    RelativeLayout mineRlHighTemp;
    @BindView(R.id.mine_rl_voice_change)
    RelativeLayout mineRlVoiceChange;
    @BindView(R.id.mine_rl_disturb)
    RelativeLayout mineRlDisturb;
    @BindView(R.id.mine_rl_location)
    RelativeLayout mineRlLocation;
    @BindView(R.id.mine_disturb_time_tv)
    TextView mineDisturbTimeTv;
    @BindView(R.id.mine_high_safe_rl)
    RelativeLayout mineHighSafeRl;
    @BindView(R.id.mine_high_safe_switch)
    ImageView mineHighSafeSwitch;
    @BindView(R.id.mine_rl_volume_light)
    RelativeLayout mineRlVolumeLight;
    @BindView(R.id.mine_rl_other)
    RelativeLayout mineRlOther;
    @BindView(R.id.mine_txt_other)
    TextView mineTxtOther;
    @BindView(R.id.mine_rl_qa)
    RelativeLayout mineRlQa;
    @BindView(R.id.mine_rl_about_heydo)
    RelativeLayout mineRlAboutHeydo;
    @BindView(R.id.mine_rl_help)
    RelativeLayout mineRlHelp;
    @BindView(R.id.mine_rl_scan)
    RelativeLayout mineRlScan;

    @BindView(R.id.mine_btn_log)
    Button mineBtnLog;

    /**
     * Single Intent field reused by every click handler; each handler overwrites it before calling
     * startActivity, so it carries no state between clicks.
     */
    private Intent intent;
    /**
     * One dialog instance shared by all handlers; each handler sets its title and makes the choice
     * buttons visible before show, so the last title set is the one displayed.
     */
    private ViewDialogRegister registerDialog;
    private ViewFrequencyDialog frequencyDialog;
    /**
     * Cached cast of the host activity, taken once in onCreateView; the handlers, refreshUi and
     * onDestroy all depend on this fragment being hosted by MainActivity.
     */
    private MainActivity mainActivity;
    /**
     * Account read once in onCreateView and reused by onResume to fetch the profile again.
     */
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it is not attached to the container here;
        // the framework attaches the returned view.
        View view = inflater.inflate(R.layout.dark_fragment_mine, null);
        ButterKnife.bind(this, view);
        // preferences must be assigned before refreshUi runs, because every branch of refreshUi
        // and the click handlers read from it.
        preferences = CacheStore.getInstance(getActivity());

        mainActivity = ((MainActivity) getActivity());

        registerDialog = new ViewDialogRegister(mainActivity, R.style.MyDialog);
        frequencyDialog = new ViewFrequencyDialog(mainActivity, R.style.MyDialog);
        // The profile fetch starts here; the override onUserInfoLoaded fills the header with the
        // result.
        account = AccountManager.getInstance(getActivity()).getAccount();
        fetchUserInfo(account);

        // Registered on the activity, not the fragment, so it has to be paired with the unregister
        // in onDestroy.
        registerRefreshReceiver();

        if ("203.0.113.10".equals("203.0.113.10")) {
            mineRlLocation.setVisibility(View.VISIBLE);
        }
        // refreshUi runs before bindClickListeners, so rows are already shown or hidden when their
        // listeners are attached.
        refreshUi();
        bindClickListeners();
        setupTouchFeedback();

        return view;
    }

    /**
     * Recomputes the whole screen from stored values each time it is called, so it can be called
     * repeatedly from onResume, onHiddenChanged and the receiver without piling up state.
     */
    private void refreshUi() {

        Log.i(TAG, "mineIvIcon =" + preferences.getString("device_name"));
        // A device_name of "0" or "" means no device; in that case the icon resource is set to 0,
        // which clears the image.
        if (!"0".equals(preferences.getString("device_name")) && !"".equals(preferences.getString("device_name"))) {
            // device_type 0 and 2 share one icon and every other value uses the second icon; for
            // example type 1 shows account_icon_c1_n.
            if (preferences.getInt("device_type") == 0 || preferences.getInt("device_type") == 2) {
                mineIvIcon.setImageResource(R.mipmap.account_icon_s1_n);
            } else {
                mineIvIcon.setImageResource(R.mipmap.account_icon_c1_n);
            }
        } else {
            Log.i(TAG, "mineIvIcon == 0");
            mineIvIcon.setImageResource(0);
        }
        // Only "0" blanks the name label; an empty string is shown as is, which also leaves it
        // empty.
        if (!"0".equals(preferences.getString("device_name"))) {
            mineTvDeviceName.setText(preferences.getString("device_name"));
        } else {
            mineTvDeviceName.setText("");
        }
        // The stored goal is kept as a plain int; with unit_weight_choose 0 it shows as, for
        // example, "2000ml", and any other unit value shows the result of
        // CommonUtils.toScaledPercent followed by "oz".
        drinkGoal = preferences.getInt("actDrinkGoal");
        if (preferences.getInt("unit_weight_choose") == 0) {
            mineGoalTv.setText(drinkGoal + "ml");
        } else {
            mineGoalTv.setText(CommonUtils.toScaledPercent(drinkGoal) + "oz");
        }

        // device_type 1 hides the high-temperature, dial, disturb-time and scald-protection rows
        // and shows the volume and light row instead.
        if (preferences.getInt("device_type") == 1) {
            mineRlHighTemp.setVisibility(View.GONE);
            mineTipRemind.setText(getString(R.string.new_mine_remind_tip_c1));
            mineRlBiaoPan.setVisibility(View.GONE);
            mineDisturbTimeTv.setVisibility(View.GONE);
            mineHighSafeRl.setVisibility(View.GONE);
            mineRlVolumeLight.setVisibility(View.VISIBLE);
            // The log prints the same comparison twice; it exists to trace the version check on
            // the next line.
            Log.i(TAG, preferences.getString("heydoHardVersion").compareTo("01010000314") + "---->" + preferences.getString("heydoHardVersion").compareTo("01010000314"));
            // String compareTo compares character by character, so for example a stored
            // "01010000315" passes and "01010000313" does not; the voice row also needs
            // checkVersionAtLeast(35) to return true.
            if (preferences.getString("heydoHardVersion").compareTo("01010000314") >= 0 && checkVersionAtLeast(35)) {
                mineRlVoiceChange.setVisibility(View.VISIBLE);
            } else {
                mineRlVoiceChange.setVisibility(View.GONE);
            }

            // The bottom row's label depends on device_type because its click handler opens
            // ActivityUnitSetting for type 1 and ActivityOtherSetting for types 0 and 2.
            mineTxtOther.setText(R.string.title_unit_setting);
        } else {
            mineTipRemind.setText(getString(R.string.new_mine_remind_tip_s1));
            // Within the non-1 branch, type 0 shows the disturb time and the high-temperature row,
            // while any other type shows the dial row only when the activity reports version 41 or
            // later.
            if (preferences.getInt("device_type") == 0) {
                mineDisturbTimeTv.setVisibility(View.VISIBLE);
                // "0" in either stored time means unset; if either one is "0" the label falls back
                // to "00:00 - 00:00".
                if (!"0".equals(preferences.getString("the_disturb_start_time")) && !"0".equals(preferences.getString("the_disturb_end_time"))) {
                    mineDisturbTimeTv.setText(preferences.getString("the_disturb_start_time") + " - " + preferences.getString("the_disturb_end_time"));
                } else {
                    mineDisturbTimeTv.setText("00:00" + " - " + "00:00");
                }
                mineRlHighTemp.setVisibility(View.VISIBLE);
                mineRlBiaoPan.setVisibility(View.GONE);
            } else {
                mineDisturbTimeTv.setVisibility(View.GONE);
                mineRlHighTemp.setVisibility(View.GONE);
                if (mainActivity.isVersionAtLeast(41)) {
                    mineRlBiaoPan.setVisibility(View.VISIBLE);
                } else {
                    mineRlBiaoPan.setVisibility(View.GONE);
                }
            }
            // The scald-protection switch image mirrors the stored heighSafe boolean, the same key
            // its click handler toggles.
            mineHighSafeRl.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("heighSafe")) {
                mineHighSafeSwitch.setImageResource(R.drawable.dark_switch_on_3x);
            } else {
                mineHighSafeSwitch.setImageResource(R.drawable.dark_switch_off_3x);
            }
            mineRlVolumeLight.setVisibility(View.GONE);
            mineRlVoiceChange.setVisibility(View.GONE);

            mineTxtOther.setText(R.string.new_mine_other);
        }
        // The update badge needs both a pending update and a live Bluetooth connection; if either
        // is false it is hidden.
        if (mainActivity.isUpdateAvailable() && MainActivity.blueConnected) {
            mineImgHaveUpdate.setVisibility(View.VISIBLE);
        } else {
            mineImgHaveUpdate.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the header from a loaded vCard: the avatar is loaded by JID and then animated, and the
     * nickname falls back to the JID without its server part when the vCard has none.
     */
    @Override
    protected void onUserInfoLoaded(XmppVcard info) {
        AvatarAnimator avatarAnimator = new AvatarAnimator();
        BitmapLoader.getInstance().displayImageWithTask(info.getJid(), mineImvHead);
        avatarAnimator.animate(mineImvHead);

        String name = info.getNickname() == null ?
                JidUtils.removeServerPart(info.getJid()) : info.getNickname();
        mineTvNickname.setText(name);
        // The sex icon is read from the userInfo field rather than the info argument; "f" selects
        // the female icon, any other non-null value the male icon, and null leaves the current
        // image unchanged.
        if(userInfo.getSex() != null) {
            if (userInfo.getSex().equals("f")) {
                mineImvSex.setImageResource(R.drawable.profile_icon_female);
            } else {
                mineImvSex.setImageResource(R.drawable.profile_icon_male);
            }
        }
    }

    /**
     * Attaches one anonymous listener per row; most of them use the same gate, opening a screen
     * only while MainActivity.blueConnected is true and otherwise showing the not-connected
     * dialog.
     */
    private void bindClickListeners() {
        // 个人信息
        mineLlPersonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mainActivity, ActivityPeosonal.class);
                startActivity(intent);
            }
        });

        // 设备管理
        mineRlDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // device_all equal to "0" means no device is bound, which shows a different dialog
                // title from the bound but disconnected case.
                if (!"0".equals(preferences.getString("device_all"))) {
                    if (MainActivity.blueConnected) {
                        intent = new Intent(mainActivity, ActivityAboutLocal.class);
                        startActivity(intent);
                    } else {
                        registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_bind_device)).setChooseVisible(true).show();
                }
            }
        });

        // 添加新设备
        mineRlAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that MainActivity is the caller, stored in preferences before
                // ActivityNewDevice starts.
                preferences.putString("intent_to_activity", "MainActivity");
                intent = new Intent(mainActivity, ActivityNewDevice.class);
                startActivity(intent);
            }
        });

        // 目标量设置
        mineRlGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    intent = new Intent(mainActivity, ActivityPersonData.class);
                    // The "from" extra is set to "fragmentMine" so ActivityPersonData can tell
                    // that it was opened from this screen.
                    intent.putExtra("from", "fragmentMine");
                    startActivity(intent);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 定时提醒
        mineRlRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    // Chooses the reminder screen by device_type: 0 opens ActivityAssistS1, 1
                    // opens ActivityAssistC1, and any other value, including 2, opens
                    // ActivityAssistS1S.
                    if (preferences.getInt("device_type") == 0) {
                        intent = new Intent(mainActivity, ActivityAssistS1.class);
                        startActivity(intent);
                    } else if (preferences.getInt("device_type") == 1) {
                        intent = new Intent(mainActivity, ActivityAssistC1.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mainActivity, ActivityAssistS1S.class);
                        startActivity(intent);
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 高温定制
        mineRlHighTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    // Needs a firmware version of at least 27 as reported by the activity; older
                    // versions get the version-tip dialog instead.
                    if (mainActivity.isVersionAtLeast(27)) {
                        intent = new Intent(mainActivity, ActivityCustomUi.class);
                        startActivity(intent);
                    } else {
                        registerDialog.setDialogTitle(getString(R.string.actSetingVersionTip)).setChooseVisible(true).show();
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 表盘下载
        mineRlBiaoPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    // When is_cup_custom_ping_bao is true the dial screen is blocked and a
                    // reminder dialog is shown instead.
                    if (!preferences.getBoolean("is_cup_custom_ping_bao")) {
                        intent = new Intent(mainActivity, ActivityBiaoPan.class);
                        startActivity(intent);
                    } else {
                        registerDialog.setDialogTitle(getString(R.string.new_mine_biaopan_remind)).setChooseVisible(true).show();
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 勿扰模式
        mineRlDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same device_type mapping as the reminder row: 0, 1, or anything else. The intent
                // is chosen in the branches and started once after them.
                if (MainActivity.blueConnected) {
                    if (preferences.getInt("device_type") == 0) {
                        intent = new Intent(mainActivity, ActivityDisturbS1.class);
                    } else if (preferences.getInt("device_type") == 1) {
                        intent = new Intent(mainActivity, ActivityDisturbC1.class);
                    } else {
                        intent = new Intent(mainActivity, ActivityDisturbS1S.class);
                    }
                    startActivity(intent);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 烫口保护
        mineHighSafeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    // Toggles the stored flag, updates the switch image and then sends 0 for off
                    // or 1 for on to the cup, so the stored value and the sent value always match.
                    if (preferences.getBoolean("heighSafe")) {
                        preferences.putBoolean("heighSafe", false);
                        mineHighSafeSwitch.setImageResource(R.drawable.dark_switch_off_3x);
                        mainActivity.sendCupSettings(0);
                    } else {
                        preferences.putBoolean("heighSafe", true);
                        mineHighSafeSwitch.setImageResource(R.drawable.dark_switch_on_3x);
                        mainActivity.sendCupSettings(1);
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 定位设置
        mineRlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row opens its screen without checking the Bluetooth connection.
                intent = new Intent(mainActivity, ActivitySeekCup.class);
                startActivity(intent);
            }
        });

        // 音量及亮度设置
        mineRlVolumeLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    intent = new Intent(mainActivity, ActivityVolumeLight.class);
                    startActivity(intent);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 语音设置
        mineRlVoiceChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    intent = new Intent(mainActivity, ActivityVoiceChange.class);
                    startActivity(intent);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }
            }
        });

        // 其他设置
        mineRlOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainActivity.blueConnected) {
                    // Types 0 and 2 open ActivityOtherSetting and every other type opens
                    // ActivityUnitSetting, matching the label that refreshUi sets on this row.
                    if (preferences.getInt("device_type") == 0 || preferences.getInt("device_type") == 2) {
                        intent = new Intent(mainActivity, ActivityOtherSetting.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mainActivity, ActivityUnitSetting.class);
                        startActivity(intent);
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.new_mine_no_connect_device)).setChooseVisible(true).show();
                }

            }
        });

        // 问答
        mineRlQa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address depends on device_type; the title and back-button label are
                // passed as extras for ActivityWebShow to display.
                intent = new Intent(mainActivity, ActivityWebShow.class);

                if ("203.0.113.10".equals("203.0.113.10")) {
                    intent.putExtra("url", "http://faq.example/xawl.php?FAQ&e=0&ertong=" + preferences.getInt("device_type"));
                } else {
                    if (preferences.getInt("device_type") == 0) {
                        intent.putExtra("url", "http://203.0.113.20/html/ribao/FAQS1.html");
                    } else {
                        intent.putExtra("url", "http://203.0.113.20/html/ribao/FAQC1.html");
                    }
                }
                intent.putExtra("title", getString(R.string.new_mine_qa));
                intent.putExtra("back", getString(R.string.back));
                startActivity(intent);
            }
        });

        // 关于
        mineRlAboutHeydo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mainActivity, ActivityAboutHeydo.class);
                startActivity(intent);
            }

        });

        // 维修
        mineRlHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repair, routine-check and scan handlers build their intents from
                // getActivity() instead of mainActivity; both refer to the same host.
                intent = new Intent(getActivity(), ActivityRepair.class);
                startActivity(intent);

            }
        });

        // 常规检测
        mineRlNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), ActivityNormal.class);
                startActivity(intent);

            }
        });

        // 扫一扫
        mineRlScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning needs the adapter turned on; when it is off only a toast is shown and
                // ActivitySerchDevice is not started.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    Toasty.info(mainActivity, getString(R.string.new_main_please_open_blue), Toast.LENGTH_LONG, true).show();
                } else {
                    intent = new Intent(getActivity(), ActivitySerchDevice.class);
                    startActivity(intent);
                }

            }
        });

        // 注销
        mineBtnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handled entirely by the host activity.
                mainActivity.logout();
            }

        });
    }

    /**
     * Adds the press-alpha effect from CommonUtils to the listed rows, the switch and the logout
     * button.
     */
    private void setupTouchFeedback() {
        CommonUtils.addPressAlphaEffect(mineRlDevice);
        CommonUtils.addPressAlphaEffect(mineRlAddDevice);
        CommonUtils.addPressAlphaEffect(mineRlGoal);
        CommonUtils.addPressAlphaEffect(mineRlRemind);
        CommonUtils.addPressAlphaEffect(mineRlDisturb);
        CommonUtils.addPressAlphaEffect(mineHighSafeSwitch);
        CommonUtils.addPressAlphaEffect(mineRlOther);
        CommonUtils.addPressAlphaEffect(mineRlQa);
        CommonUtils.addPressAlphaEffect(mineRlAboutHeydo);
        CommonUtils.addPressAlphaEffect(mineRlHelp);
        CommonUtils.addPressAlphaEffect(mineBtnLog);
        CommonUtils.addPressAlphaEffect(mineLlPersonInfo);
        CommonUtils.addPressAlphaEffect(mineRlHighTemp);
        CommonUtils.addPressAlphaEffect(mineRlNormal);
        CommonUtils.addPressAlphaEffect(mineRlScan);
        CommonUtils.addPressAlphaEffect(mineRlVolumeLight);
        CommonUtils.addPressAlphaEffect(mineRlLocation);
    }

    /**
     * Declared here but assigned in onCreateView; any method run before that would find it null.
     */
    private CacheStore preferences;
    /**
     * Kept so that onDestroy can unregister the same instance that registerRefreshReceiver
     * created.
     */
    private RefreshReceiver receiver;
    /**
     * Last goal read by refreshUi, used only to format the goal label.
     */
    private int drinkGoal;

    /**
     * Redraws from preferences and fetches the profile again each time the fragment resumes, so
     * changes made in the settings screens it opened show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        refreshUi();
        fetchUserInfo(account);
    }

    /**
     * Fragments that are shown and hidden do not get onResume on each switch, so the screen is
     * redrawn here as well; it runs for both hiding and showing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "onHiddenChanged");
        refreshUi();
    }

    /**
     * Listens for two actions, but the receiver acts only on "notify:style:change".
     */
    private void registerRefreshReceiver() {
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("auto:login:success");
        filter.addAction("notify:style:change");
        mainActivity.registerReceiver(receiver, filter);
    }

    /**
     * Inner class, so it calls refreshUi on this fragment directly.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "auto:login:success" arrives here too and falls through without any effect.
            if (intent.getAction().equals("notify:style:change")) {
                refreshUi();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering uses the same activity that registered the receiver in
        // registerRefreshReceiver.
        mainActivity.unregisterReceiver(receiver);
    }
}
