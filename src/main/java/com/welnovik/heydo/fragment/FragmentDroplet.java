/*
 * Drives the home dashboard for a paired drinking cup, picking one of two skins from the stored
 * device_type (0 or 2 gets the white skin with the adult header, any other value the coloured skin
 * with the child header). onCreateView binds the views and reads cached values from CacheStore,
 * then builds a seven-day calendar strip inside a ViewFlipper whose pages move by swipe or arrow.
 * Each page asks the server for that week's drink amounts, and while dataFetched is still false
 * that request is chained into a totals request. MainActivity gets this fragment and its progress
 * bar through bindFragment and pushes live device data back through the public setters. A receiver
 * registered on the activity re-themes the screen or refreshes the login indicator when a
 * broadcast arrives.
 */
package com.welnovik.heydo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Call;
import com.zhy.http.okhttp.callback.StringCallback;
import com.github.florent37.viewanimator.ViewAnimator;
import com.welnovik.heydo.R;
import com.welnovik.heydo.calendar.CalendarHelper;
import com.welnovik.heydo.calendar.DayGridAdapter;
import com.welnovik.heydo.activity.ActivityAboutPpm;
import com.welnovik.heydo.activity.ActivityAddWater;
import com.welnovik.heydo.activity.ActivityNewDevice;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.tools.DrinkRecordSync;
import com.welnovik.heydo.view.NestedGridView;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewDroptRoundProgressBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 首页fragment界面
 */
public class FragmentDroplet extends HandlerFragment implements GestureDetector.OnGestureListener {

    /**
     * Holds a single ring, index 0, which shows the selected day's intake; onCreateView hands the
     * same array to MainActivity so both sides update the one view.
     */
    ViewDroptRoundProgressBar[] progressBars;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Filled by casting getActivity(), so this fragment can only live in a MainActivity host; any
     * other host fails with a ClassCastException in onCreateView.
     */
    MainActivity mainActivity;
    @BindView(R.id.droplet_main)
    LinearLayout dropletMain;
    /**
     * Hidden while the scroll view sits at its top and shown once it has scrolled; the scroll
     * touch listener switches it.
     */
    @BindView(R.id.droplet_view)
    View dropletView;
    @BindView(R.id.next_drink_remind)
    TextView nextDrinkRemind;//下次提醒
    @BindView(R.id.droplet_adult_header)
    RelativeLayout dropletAdultHeader;//成人杯的头部
    @BindView(R.id.droplet_child_header)
    LinearLayout dropletChildHeader;//儿童杯的头部
    @BindView(R.id.droplet_txt_add_device)
    TextView dropletTxtAddDevice;//添加设备
    @BindView(R.id.droplet_ble_rl)
    RelativeLayout dropletBleRl;//蓝牙连接及断开
    @BindView(R.id.droplet_txt_name)
    TextView dropletTxtName;//设备名字
    @BindView(R.id.droplet_txt_connect)
    TextView dropletTxtConnect;//连接
    @BindView(R.id.droplet_img_connect_state)
    ImageView dropletImgConnectState;//连接图片
    @BindView(R.id.droplet_txt_connect_state)
    TextView dropletTxtConnectState;//连接状态
    @BindView(R.id.droplet_img_ble)
    ImageView dropletImgBle;//蓝牙的图片
    @BindView(R.id.droplet_view_ble)
    View dropletViewBle;
    @BindView(R.id.droplet_img_battery)
    ImageView dropletImgBattery;//电池
    @BindView(R.id.droplet_txt_battery)
    TextView dropletTxtBattery;//电池信息
    @BindView(R.id.droplet_drink_battery)
    TextView dropletDrinkBattery;//电池量
    @BindView(R.id.droplet_view_battery)
    View dropletViewBattery;
    @BindView(R.id.droplet_img_drink)
    ImageView dropletImgDrink;
    @BindView(R.id.droplet_txt_drink)
    TextView dropletTxtDrink;//饮水信息
    @BindView(R.id.droplet_drink_water)
    TextView dropletDrinkWater;//饮水量
    @BindView(R.id.droplet_view_drink)
    View dropletViewDrink;
    @BindView(R.id.droplet_img_use)
    ImageView dropletImgUse;
    @BindView(R.id.droplet_txt_use)
    TextView dropletTxtUse;//使用天数
    @BindView(R.id.droplet_cup_use_times)
    TextView dropletCupUseTimes;//使用天数
    @BindView(R.id.droplet_view_use)
    View dropletViewUse;
    @BindView(R.id.droplet_img_habit)
    ImageView dropletImgHabit;//达成率
    @BindView(R.id.droplet_txt_habit)
    TextView dropletTxtHabit;//饮水达标
    @BindView(R.id.droplet_drink_water_goal)
    TextView dropletDrinkWaterGoal;//饮水达成率
    @BindView(R.id.droplet_img_rainbow1)
    ImageView dropletImgRainbow1;
    @BindView(R.id.droplet_img_rainbow2)
    ImageView dropletImgRainbow2;
    @BindView(R.id.droplet_img_rainbow3)
    ImageView dropletImgRainbow3;
    @BindView(R.id.droplet_img_rainbow4)
    ImageView dropletImgRainbow4;
    @BindView(R.id.droplet_img_rainbow5)
    ImageView dropletImgRainbow5;
    @BindView(R.id.droplet_img_rainbow6)
    ImageView dropletImgRainbow6;
    @BindView(R.id.droplet_img_rainbow7)
    ImageView dropletImgRainbow7;
    @BindView(R.id.droplet_img_left)
    ImageView dropletImgLeft;//日历的左箭头
    @BindView(R.id.droplet_img_right)
    ImageView dropletImgRight;//日历的右箭头
    @BindView(R.id.droplet_txt_water_progress)
    TextView dropletTxtWaterProgress;//饮水量
    @BindView(R.id.droplet_txt_water_unit)
    TextView dropletTxtWaterUnit;//饮水量后面的单位
    @BindView(R.id.droplet_water_temp)
    TextView dropletWaterTemp;//水温
    @BindView(R.id.droplet_water_temp_unit)
    TextView dropletWaterTempUnit;//水温单位
    @BindView(R.id.droplet_ppm)
    TextView dropletPpm;
    @BindView(R.id.droplet_ppm_tip)
    ImageView dropletPpmTip;
    @BindView(R.id.droplet_rl_ppm)
    RelativeLayout dropletRlPpm;//品质检测
    @BindView(R.id.droplet_img_disturb)
    ImageView dropletImgDisturb;//勿打扰图标
    @BindView(R.id.droplet_disturb)
    RelativeLayout dropletDisturb;//勿打扰
    @BindView(R.id.droplet_img_add_water)
    ImageView dropletImgAddWater;//添加饮水图标
    @BindView(R.id.drinkGoalTv)
    TextView drinkGoalTv;
    @BindView(R.id.droplet_scroll)
    ScrollView dropletScroll;
    @BindView(R.id.droplet_txt_water_progress_child)
    TextView dropletTxtWaterProgressChild;//儿童杯饮水量
    @BindView(R.id.droplet_txt_water_unit_child)
    TextView dropletTxtWaterUnitChild;//儿童杯饮水量后面的单位
    @BindView(R.id.droplet_img_add_water_child)
    ImageView dropletImgAddWaterChild;//儿童杯添加饮水图标
    @BindView(R.id.droplet_img_cloud1)
    ImageView dropletImgCloud1;
    @BindView(R.id.droplet_img_cloud2)
    ImageView dropletImgCloud2;
    @BindView(R.id.droplet_img_cloud3)
    ImageView dropletImgCloud3;
    @BindView(R.id.droplet_rl_add_device)
    RelativeLayout dropletRlAddDevice;
    @BindView(R.id.droplet_rl_connect)
    RelativeLayout dropletRlConnect;
    @BindView(R.id.drinkGoalTv_child)
    TextView drinkGoalTvChild;
    @BindView(R.id.droplet_gif)
    GifImageView dropletGif;
    @BindView(R.id.flipper1)
    ViewFlipper flipper1;
    /**
     * Shown only when the selected calendar day is today; llDatasTwo takes its place for any other
     * day.
     */
    @BindView(R.id.ll_datas)
    LinearLayout llDatas;//显示类容
    @BindView(R.id.ll_datas_two)
    LinearLayout llDatasTwo;//显示类容

    protected static final String TAG = "FragmentDroplet";
    private ViewDialogRegister registerDialog;
    /**
     * Registered on the activity rather than on the fragment, so onDestroy must unregister it from
     * the same activity.
     */
    private NotifyReceiver receiver;
    /**
     * Shared key-value store that also acts as the hand-off point with other screens: device_type,
     * unit_weight_choose, BleMac, actDrinkGoal and the cached totals are all read from here.
     */
    private CacheStore prefs;
    /**
     * The text "0" means no cup is bound; refresh and connectCup both test for it.
     */
    private String bleMac;
    /**
     * Mirrors the last onHiddenChanged value; while true, refresh leaves the bound-cup layout in
     * whatever state it last had.
     */
    private boolean hidden = false;// 是否隐藏
    /**
     * Daily goal in ml; it is never left at zero or below, because initData replaces such a stored
     * value with 50.
     */
    private int drinkGoal;// 目标值
    // =======================================================================
    private NestedGridView calendarGrid = null;
    private GestureDetector gestureDetector = null;
    /**
     * Replaced on every page switch; it provides the year, month and day of each of the seven
     * cells and the drink amounts that showDay reads by position.
     */
    private DayGridAdapter adapter;
    /**
     * Formatted as year-month-day without zero padding so that it compares equal to getDateKey for
     * today's cell.
     */
    private String todayDate = "";
    /**
     * After updateMonthInfo it holds the number of days in the current month, which getWeekCount
     * adds to the first weekday.
     */
    private int startOffset = 0;
    /**
     * Weekday of the month's first day as returned by calendarHelper; the week counting treats 7
     * the same as 0.
     */
    private int startWeekday = 0;
    private int weekCount = 0;
    /**
     * One-based row of the month grid that the visible page shows; advanceWeek keeps it within
     * 1..maxWeekIndex after each step.
     */
    private int weekIndex;
    /**
     * Number of week rows the current month spans, from countWeeks or getWeekCount.
     */
    private int maxWeekIndex;
    /**
     * month runs 1..12; advanceWeek rolls year when it steps past either end.
     */
    private int year, month, day;
    private CalendarHelper calendarHelper = null;
    private boolean isLeapYear = false;
    /**
     * Column 0..6 of the selected day within the visible week; the arrows wrap it across pages.
     */
    private int selectedIndex = 0;
    /**
     * Day-of-month text for the seven cells; entry 0 is the first day of the week and is used to
     * build every request date.
     */
    private String[] dateSuffixes = new String[7];
    /**
     * Starts at 50 for the week containing today; earlier weeks count down and later weeks count
     * up, and the right arrow and left fling refuse to move while it equals 50, so no week after
     * the current one can be reached.
     */
    private int pageOffset = 50;
    /**
     * True while a past day is selected; the scroll touch listener then leaves pull-to-refresh
     * disabled.
     */
    private boolean notToday = false;
    /**
     * Stays false until the first page switch or until setDataFetched changes it; while false,
     * every drink-list reply or failure also triggers fetchWaterSort.
     */
    private boolean dataFetched = false;
    /**
     * One list reused for every week: handleDrinkList clears and refills it and hands the same
     * instance to the adapter.
     */
    private List<Integer> drinkAmounts = new ArrayList<>();  //饮水量

    /**
     * Besides handling messages, this handler also runs the delayed drawer opening posted by
     * initData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 36880:
                    // A message with this what value re-applies the current drinkAmounts and
                    // redraws the selected day, but only while the fragment's attached flag is
                    // set, since the adapter and views may otherwise be gone.
                    if (attached) {
                        adapter.setDrinkData(drinkAmounts);
                        showDay(selectedIndex);
                    }
                    break;
            }
        }
    };

    // =======================================================================

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView is called!");

        // The local view shadows the dropletView field; inflating with a null parent means layout
        // params declared on the root in XML are not applied.
        View dropletView = inflater.inflate(R.layout.dark_fragmen_dropt, null);
        // Must run before any helper below, since every bound field is null until ButterKnife
        // fills them.
        ButterKnife.bind(FragmentDroplet.this, dropletView);
        prefs = CacheStore.getInstance(getActivity());
        mainActivity = (MainActivity) getActivity();
        registerDialog = new ViewDialogRegister(mainActivity, R.style.MyDialog);

        // Built before initData because initData already sets the maximum on index 0.
        progressBars = new ViewDroptRoundProgressBar[]{
                (ViewDroptRoundProgressBar) dropletView.findViewById(R.id.waterIntake)
        };

        // Order matters: initData reads drinkGoal before setupCalendar passes it to the adapter,
        // and the adapter must exist before onStart, whose refresh call uses it.
        initData();
        setupClickListeners();
        setupTouchFeedback();
        setupSwipeRefresh();
        setupCalendar();

        // 注册广播接收器
        registerLoginReceiver();
        // From here on MainActivity holds this fragment and calls its public setters with device
        // data.
        mainActivity.bindFragment(this, progressBars);
        return dropletView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Theme first, so the goal and totals below are written into views that already have their
        // final colours.
        applyDeviceTheme();

        // A missing or invalid goal falls back to 50 and is written back, so a later refresh
        // compares equal to it and does not push a change to the adapter.
        drinkGoal = prefs.getInt("actDrinkGoal");
        if (drinkGoal == 0 || drinkGoal < 0) {
            drinkGoal = 50;
            prefs.putInt("actDrinkGoal", 50);
        }
        progressBars[0].setMax(drinkGoal);
        // Shows the totals cached from the last server reply; updateTotals does nothing if any of
        // the three keys returns null.
        updateTotals(prefs.getString("totalwater"), prefs.getString("totallogin"), prefs.getString("waterhabit"));

        // 切换账号后且未显示引导时，延迟处理侧滑布局
        if (prefs.getBoolean("switch_user") && !prefs.getBoolean("is_show_guide")) {
            // After a user switch with the guide not shown, the side drawer opens after 500 ms,
            // and the flag is cleared so this happens only once per switch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.getDragLayout().open();
                    prefs.putBoolean("switch_user", false);
                }
            }, 500);
        }

    }

    /**
     * 应用设备对应的皮肤
     */
    private void applyDeviceTheme() {

        // Clears the foreground image so that only the background set below shows until
        // setConnectState sets an image again.
        dropletImgConnectState.setImageResource(0);

        // Types 0 and 2 share the white skin; type 0 also hides the next-reminder label, while
        // type 2 keeps whatever visibility that label already has.
        if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
            if (prefs.getInt("device_type") == 0) {
                nextDrinkRemind.setVisibility(View.GONE);
            }
            nextDrinkRemind.setBackgroundResource(R.drawable.aa_textview_circle);
            nextDrinkRemind.setTextColor(getResources().getColor(R.color.white));
            dropletMain.setBackgroundColor(getResources().getColor(R.color.white));
            dropletChildHeader.setVisibility(View.GONE);
            dropletAdultHeader.setVisibility(View.VISIBLE);
            dropletTxtAddDevice.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            dropletImgBle.setBackgroundResource(R.mipmap.dashboard_bluetooth_icon);
            dropletTxtName.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            dropletTxtConnect.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            // The connect button reflects the static connection flag on MainActivity at the moment
            // the theme is applied.
            if (MainActivity.blueConnected) {
                dropletTxtConnectState.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
                dropletImgConnectState.setBackgroundResource(R.mipmap.dashboard_disconnect_btn_n);
            } else {
                dropletTxtConnectState.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                dropletImgConnectState.setBackgroundResource(R.mipmap.dashboard_connect_btn_n);
            }
            dropletViewBle.setBackgroundColor(getResources().getColor(R.color.new_view_color));
            dropletImgBattery.setBackgroundResource(R.mipmap.child_dashboard_icon_battery_n);
            dropletTxtBattery.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            dropletDrinkBattery.setTextColor(getResources().getColor(R.color.new_total_water_color));
            dropletViewBattery.setBackgroundColor(getResources().getColor(R.color.new_view_color));
            dropletImgDrink.setBackgroundResource(R.mipmap.dashboard_water_icon);
            dropletTxtDrink.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            dropletDrinkWater.setTextColor(getResources().getColor(R.color.new_total_water_color));
            dropletViewDrink.setBackgroundColor(getResources().getColor(R.color.new_view_color));
            dropletImgUse.setBackgroundResource(R.mipmap.dashboard_day_icon);
            dropletTxtUse.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            dropletCupUseTimes.setTextColor(getResources().getColor(R.color.new_total_water_color));
            dropletViewUse.setBackgroundColor(getResources().getColor(R.color.new_view_color));
            dropletImgHabit.setBackgroundResource(R.mipmap.dashboard_goal_icon);
            dropletTxtHabit.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
            dropletDrinkWaterGoal.setTextColor(getResources().getColor(R.color.new_total_water_color));
        } else {
            nextDrinkRemind.setBackgroundResource(R.drawable.aa_textview_circle_white);
            nextDrinkRemind.setTextColor(getResources().getColor(R.color.new_main_color));
            dropletMain.setBackgroundColor(getResources().getColor(R.color.new_main_color));
            dropletChildHeader.setVisibility(View.VISIBLE);
            dropletAdultHeader.setVisibility(View.GONE);
            dropletTxtAddDevice.setTextColor(getResources().getColor(R.color.white));
            dropletImgBle.setBackgroundResource(R.mipmap.child_dashboard_icon_bluetooth_n);
            dropletTxtName.setTextColor(getResources().getColor(R.color.white));
            dropletTxtConnect.setTextColor(getResources().getColor(R.color.white));
            dropletTxtConnectState.setTextColor(getResources().getColor(R.color.white));
            if (MainActivity.blueConnected) {
                dropletImgConnectState.setBackgroundResource(R.mipmap.child_dashboard_disconnect_btn_n);
            } else {
                dropletImgConnectState.setBackgroundResource(R.mipmap.child_dashboard_connect_btn_n);
            }
            dropletViewBle.setBackgroundColor(getResources().getColor(R.color.white));
            dropletImgBattery.setBackgroundResource(R.mipmap.child_dashboard_icon_battery_s);
            dropletTxtBattery.setTextColor(getResources().getColor(R.color.white));
            dropletDrinkBattery.setTextColor(getResources().getColor(R.color.white));
            dropletViewBattery.setBackgroundColor(getResources().getColor(R.color.white));
            dropletImgDrink.setBackgroundResource(R.mipmap.child_dashboard_icon_water_n);
            dropletTxtDrink.setTextColor(getResources().getColor(R.color.white));
            dropletDrinkWater.setTextColor(getResources().getColor(R.color.white));
            dropletViewDrink.setBackgroundColor(getResources().getColor(R.color.white));
            dropletImgUse.setBackgroundResource(R.mipmap.child_dashboard_icon_day_n);
            dropletTxtUse.setTextColor(getResources().getColor(R.color.white));
            dropletCupUseTimes.setTextColor(getResources().getColor(R.color.white));
            dropletViewUse.setBackgroundColor(getResources().getColor(R.color.white));
            dropletImgHabit.setBackgroundResource(R.mipmap.child_dashboard_icon_goal_n);
            dropletTxtHabit.setTextColor(getResources().getColor(R.color.white));
            dropletDrinkWaterGoal.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 处理所有需要实现按下效果的布局
     */
    private void setupTouchFeedback() {
        // Each control that opens a screen or toggles a state is given the press effect from
        // CommonUtils.addPressAlphaEffect.
        CommonUtils.addPressAlphaEffect(dropletBleRl);
        CommonUtils.addPressAlphaEffect(dropletImgAddWater);
        CommonUtils.addPressAlphaEffect(dropletRlPpm);
        CommonUtils.addPressAlphaEffect(dropletDisturb);
        CommonUtils.addPressAlphaEffect(dropletImgLeft);
        CommonUtils.addPressAlphaEffect(dropletImgRight);
        CommonUtils.addPressAlphaEffect(dropletRlAddDevice);
        CommonUtils.addPressAlphaEffect(dropletImgAddWaterChild);
    }

    /**
     * 添加各点击事件
     */
    private void setupClickListeners() {
        // While connected the UI switches to the disconnected look before the activity drops the
        // link; while not connected, a tap starts with the activity's location permission request.
        dropletBleRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick blunMac:" + prefs.getString("BleMac") + " MainActivity.blueRealtimestate:" + MainActivity.blueConnected);
                if (MainActivity.blueConnected) {
                    setConnectState(1);
                    mainActivity.updateConnectState(1);
                    mainActivity.disconnectBle();                  //断开连接
                } else {
                    mainActivity.requestLocationPermission();
                }
            }
        });

        // Uses request code 0 like the add-water screens, so onActivityResult also sees this
        // screen's result and acts on it when it returns data with a result code other than 1.
        dropletRlPpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, ActivityAboutPpm.class);
                startActivityForResult(intent, 0);
                mainActivity.overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
            }
        });

        // Toggles silent mode only with a live connection: the stored flag is flipped and the
        // device is sent 1 for on or 0 for off, with the icon changed to match.
        dropletDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    if (prefs.getBoolean("is_disturb_choose")) {
                        mainActivity.setDisturbMode(0);
                        dropletImgDisturb.setImageResource(R.mipmap.silent_mode_btn_n);
                        prefs.putBoolean("is_disturb_choose", false);
                    } else {
                        mainActivity.setDisturbMode(1);
                        dropletImgDisturb.setImageResource(R.mipmap.silent_mode_btn_s);
                        prefs.putBoolean("is_disturb_choose", true);
                    }
                } else {
                    registerDialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }
            }
        });

        // Stepping left from column 0 gives -1, which wraps to 6, and switchPage then shows the
        // previous week with its last column selected, because switchPage keeps selectedIndex when
        // not resetting.
        dropletImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 6;
                    switchPage(0, false);
                } else {
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyDataSetChanged();
                    showDay(selectedIndex);
                }
            }
        });

        // Stepping right from column 6 moves to column 0 of the next week, except on the current
        // week (pageOffset 50), where the increment is undone so the selection stays on column 6.
        dropletImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex++;
                if (selectedIndex > 6) {
                    if (pageOffset != 50) {
                        selectedIndex = 0;
                        switchPage(1, false);
                    } else {
                        selectedIndex--;
                    }
                } else {
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyDataSetChanged();
                    showDay(selectedIndex);
                }
            }
        });

        // Returns false so the scroll view still scrolls; the listener only re-enables
        // pull-to-refresh for today and hides the top view while scrolled to the top.
        dropletScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!notToday)
                    swipeRefresh.setEnabled(true);
                if (dropletScroll.getScrollY() == 0) {
                    dropletView.setVisibility(View.GONE);
                } else {
                    dropletView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // The manual add-water screen needs a connected cup; its result comes back through
        // onActivityResult with request code 0.
        dropletImgAddWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    Intent intent = new Intent(mainActivity, ActivityAddWater.class);
                    startActivityForResult(intent, 0);
                    mainActivity.overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }
            }
        });

        // Same as the adult add-water button, for the child-skin layout.
        dropletImgAddWaterChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.blueConnected) {
                    Intent intent = new Intent(mainActivity, ActivityAddWater.class);
                    startActivityForResult(intent, 0);
                    mainActivity.overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }
            }
        });

        // Writes MainActivity under intent_to_activity in the store before opening the
        // device-pairing screen.
        dropletRlAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.putString("intent_to_activity", "MainActivity");
                Intent intent = new Intent(mainActivity, ActivityNewDevice.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts; the adapter it touches was already created in
        // onCreateView.
        refresh();
        Log.i(TAG, "onStart -----------> ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreateView and stops the activity's request timer along
        // with this fragment.
        mainActivity.unregisterReceiver(receiver);
        mainActivity.stopRequestTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored before refresh because refresh reads hidden to decide whether to rebuild the
        // bound-cup layout.
        this.hidden = hidden;
        Log.i(TAG, "onHiddenChanged-------->");
        refresh();
    }

    /**
     * Handles the two actions registered in registerLoginReceiver; getAction() is compared with
     * equals, so an intent without an action would throw here.
     */
    private class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("auto:login:success")) {
                Log.i(TAG, "fragentDroplet--MsgReceivedBroadcast--onReceive");
                // After an automatic login, the indicator is updated with the current account only
                // while the fragment is attached.
                if (attached)
                    setDataFetchedIndicator(AccountManager.getInstance(getActivity()).getAccount());
            } else if (intent.getAction().equals("notify:style:change")) {
                // A style change refetches the server totals and repaints both skins' colours from
                // the current device_type.
                fetchWaterSort();
                applyDeviceTheme();
            }
        }
    }

    private void registerLoginReceiver() {
        receiver = new NotifyReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("auto:login:success");
        intentFilter.addAction("notify:style:change");
        mainActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Rebuilds every header value from the store, so any screen that changes a stored setting only
     * needs this fragment to start or unhide to show it.
     */
    public void refresh() {
        // Silent mode and the temperature unit exist only on the white-skin types; the chosen unit
        // is also copied to temperature_flag_droplet.
        if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
            updateDisturbIcon();

            if (prefs.getInt("unit_temperature_choose") == 0) {
                setTempUnit(0);
                prefs.putInt("temperature_flag_droplet", 0);
            } else {
                setTempUnit(1);
                prefs.putInt("temperature_flag_droplet", 1);
            }
        }

        // A goal changed elsewhere is pushed into the adapter only when it differs from the value
        // held here.
        if (drinkGoal != prefs.getInt("actDrinkGoal")) {
            drinkGoal = prefs.getInt("actDrinkGoal");
            adapter.setDrinkGoal(drinkGoal);
        }

        // Weight unit 0 is ml, anything else oz; the matching flag is copied to
        // weight_flag_droplet.
        if (prefs.getInt("unit_weight_choose") == 0) {
            if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
                progressBars[0].setMax(drinkGoal);
                dropletTxtWaterUnit.setText("ml");
                drinkGoalTv.setText(String.format(getString(R.string.drink_water_goal_ml), "" + drinkGoal));
            } else {
                dropletTxtWaterUnitChild.setText("ml");
                drinkGoalTvChild.setText(String.format(getString(R.string.drink_water_goal_ml), "" + drinkGoal));
            }
            showWaterUnit(0);
            prefs.putInt("weight_flag_droplet", 0);
        } else {
            if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
                // In oz the ring's maximum is the converted goal rounded half up: if
                // toScaledPercent returned "67.6", then 67.6 + 0.5 = 68.1 casts to 68.
                progressBars[0].setMax((int) (Double.parseDouble(CommonUtils.toScaledPercent(drinkGoal)) + 0.5));
                dropletTxtWaterUnit.setText("oz");
                drinkGoalTv.setText(String.format(getString(R.string.drink_water_goal_oz), CommonUtils.stripTrailingZeros(CommonUtils.toScaledPercent(drinkGoal))));
            } else {
                dropletTxtWaterUnitChild.setText("oz");
                drinkGoalTvChild.setText(String.format(getString(R.string.drink_water_goal_oz), CommonUtils.stripTrailingZeros(CommonUtils.toScaledPercent(drinkGoal))));
            }
            showWaterUnit(1);
            prefs.putInt("weight_flag_droplet", 1);
        }

        dropletTxtName.setText(prefs.getString("device_name"));
        // 刷新饮水信息
        showDrinkAmount(prefs.getString("totalwater"));

        // 设备连接状态
        if (MainActivity.blueConnected) {
            // When connected, automatic reconnect is switched off on the activity; when not, the
            // button is set to the disconnected look.
            setConnectState(2);
            mainActivity.setBleAutoConnect(false);//如果连上就不用进行连接了
        } else {
            setConnectState(1);
        }

        // BleMac is read without a null check, so the store must return a string for it; "0" is
        // the unbound value.
        bleMac = prefs.getString("BleMac");
        Log.i(TAG, "blueMac = " + bleMac);

        // No cup bound: show only the add-device panel, whatever the hidden state.
        if (bleMac.equals("0")) {//没有绑定
            dropletRlAddDevice.setVisibility(View.VISIBLE);
            dropletRlConnect.setVisibility(View.GONE);
        } else if (!hidden) {//有绑定,且目前在该界面，否则保持上次状态即可
            // A bound MAC with a stored name or group of "0" is treated as invalid pairing data:
            // BleMac is reset to "0" and the add-device panel is shown.
            if ("0".equals(prefs.getString("device_name"))
                    || "0".equals(prefs.getString("device_group"))) {//无名字或分类，说明是脏数据
                prefs.putString("BleMac", "0");
                dropletRlAddDevice.setVisibility(View.VISIBLE);
                dropletRlConnect.setVisibility(View.GONE);
            } else {
                dropletRlAddDevice.setVisibility(View.GONE);
                dropletRlConnect.setVisibility(View.VISIBLE);
                // With valid pairing data and a live link, connectCup asks the activity to connect
                // again.
                if (MainActivity.blueConnected) {
                    connectCup();
                }
            }
        }

        setDataFetchedIndicator(AccountManager.getInstance(getActivity()).getAccount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both add-water screens and the PPM screen use request code 0; a result other than 1 with
        // data is handled, and a missing addwater extra reads as 0.
        if (requestCode == 0 && resultCode != 1 && data != null) {
            int addwater = data.getIntExtra("addwater", 0);
            List<BleProtocol.DrinkRecord> records = new ArrayList<>();
            // The manual entry becomes one DrinkRecord timed now, with both temperatures set to 0
            // and record type 0x10; it is saved to the local database before the server sync is
            // started.
            BleProtocol.DrinkRecord record = new BleProtocol.DrinkRecord();
            record.id = 0;
            record.bottleTemperature = 0;
            record.temperature = 0;
            record.time = new Date().getTime();
            record.water = addwater;
            record.recordType = 0x10;
            records.add(record);
            DrinkRecordSync.saveRecordsToDb(context, records);
            DrinkRecordSync.syncRecordsToServer(context, mainActivity.getMessageHandler());

            // Keeps a running total of manual additions: with 200 stored and 150 added, 350 is
            // written back along with the current time and sent to DeviceInfoSync with flag 1.
            prefs.putInt("device_add_water", addwater + prefs.getInt("device_add_water"));
            prefs.putLong("device_add_water_time", new Date().getTime());
            DeviceInfoSync.setDeviceAddWater(prefs.getInt("device_add_water"), context, 1);

            // The side menu adapter is refreshed so it shows the new total.
            mainActivity.getSideAdapter().refresh();
        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        // The spinner travels from 0 to 24 dp, converted to pixels for the current screen density.
        swipeRefresh.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //从蓝牙中心更新数据
                setRefreshing(true);//展示
                // A pull shows the spinner and asks the activity for fresh data from the cup; the
                // spinner is stopped either by a later setRefreshing(false) or by the timeout.
                mainActivity.requestDeviceData();
            }
        });
    }

    public void setRefreshing(boolean refreshing) {
        // Guards against calls after the views are gone; the delayed task repeats the check
        // because it may run later still.
        if (swipeRefresh != null) {
            if (refreshing) {
                swipeRefresh.setRefreshing(true);
                // Each call posts its own 5000 ms timeout, so the spinner stops even when no data
                // ever arrives.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefresh != null)
                            swipeRefresh.setRefreshing(false);
                    }
                }, 5000); // 展示动画最多5秒钟
            } else {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    private void setupCalendar() {
        // Sets year, month and weekIndex for today's week before the adapter is built; the last
        // adapter argument is true only for the month's first week.
        initCalendarDate();
        gestureDetector = new GestureDetector(this);
        adapter = new DayGridAdapter(mainActivity, drinkGoal, year, month, weekIndex, weekIndex == 1 ? true : false);
        initGridView();
        dateSuffixes = adapter.getDays();
        calendarGrid.setAdapter(adapter);
        // Requests the week's amounts using the first cell's date, built in the same unpadded form
        // that fetchDrinkList later compares against.
        fetchDrinkList(adapter.getYear(0) + "-" + adapter.getMonth(0) + "-" + dateSuffixes[0]);

        // The adapter chooses the initial cell (today's) and the grid is scrolled to it.
        selectedIndex = adapter.getSelectedPosition();
        calendarGrid.setSelection(selectedIndex);

        // This first grid becomes the flipper's only page; switchPage later adds and removes pages
        // around it.
        flipper1.addView(calendarGrid);
    }

    private void connectCup() {
        // Does nothing unless a MAC is known and it is not "0"; both branches ask the activity to
        // connect, and the first call also clears isFirstStart.
        if (bleMac != null) {
            Log.i(TAG, "connectCup");
            if (!bleMac.equals("0")) {
                if (MainActivity.isFirstStart) {
                    MainActivity.isFirstStart = false;
                    mainActivity.connectDevice();
                } else {
                    mainActivity.connectDevice();
                }
            }
        }
    }

    @Override
    protected void onTextReceived(String text) {
        super.onTextReceived(text);
        Log.d(TAG, "connectBlueTooth:" + text);
        // Expects a JSON reply with result and info; a 17-character info, the length of a
        // colon-separated MAC, replaces the stored BleMac when it differs before connecting.
        if (text != null) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                String result = jsonObject.getString("result");
                if (result.equalsIgnoreCase("success")) {
                    String info = jsonObject.getString("info");
                    if (info != null && info.length() == 17) {
                        bleMac = prefs.getString("BleMac");
                        if (!bleMac.equals(info)) {
                            prefs.putString("BleMac", info);
                        }
                        bleMac = info;
                        connectCup();
                    } else {
                        // A success reply without a usable MAC falls back to the stored one.
                        bleMac = prefs.getString("BleMac");
                        connectCup();
                    }
                } else {
                    // On a failed result, a reconnect is attempted only when a cup is stored.
                    if (!"0".equals(prefs.getString("BleMac"))) {
                        bleMac = prefs.getString("BleMac");
                        connectCup();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateTotals(final String totalWater, final String totalWaterDaily, final String waterHabit) {
        // Returns early while detached or when any value is null, so callers can pass raw store
        // reads straight in.
        if (!isAdded() || totalWater == null || totalWaterDaily == null || waterHabit == null) {
            return;
        }
        showDrinkAmount(totalWater);
        // Day count and habit text are shown as received, e.g. "85" becomes "85%".
        dropletCupUseTimes.setText(totalWaterDaily + getString(R.string.new_main_day));
        dropletDrinkWaterGoal.setText(waterHabit + "%");
    }

    /**
     * 按当前重量单位显示累计饮水量
     */
    public void showDrinkAmount(String totalWater) {
        // totalWater must be an integer string, since it goes through Integer.parseInt.
        if (!isAdded()) {
            return;
        }

        if (prefs.getInt("unit_weight_choose") == 0) {
            // Values of 1000 ml or more are shown in litres with two decimals, e.g. "2350" gives
            // "2.35L", while "800" gives "800ml"; String.format uses the default locale, so the
            // separator may be a comma.
            if (Integer.parseInt(totalWater) >= 1000) {
                dropletDrinkWater.setText(String.format("%.2f", Float.valueOf(Integer.parseInt(totalWater) / 1000.0f)) + "L");

            } else {
                dropletDrinkWater.setText(totalWater + "ml");
            }
        } else {
            dropletDrinkWater.setText(CommonUtils.toScaledPercent(Integer.parseInt(totalWater)) + "oz");
        }
    }

    /**
     * State 1 shows the disconnected look; any other value shows the connected look, and on the
     * white skin the text colour changes too.
     */
    public void setConnectState(final int connectState) {
        if (connectState == 1) {
            dropletTxtConnect.setText(R.string.new_main_no_connect);
            dropletTxtConnectState.setText(R.string.new_main_connect_state);
            if (prefs.getInt("device_type") != 0
                    && prefs.getInt("device_type") != 2) {
                dropletImgConnectState.setImageResource(R.mipmap.child_dashboard_connect_btn_n);
            } else {
                dropletImgConnectState.setImageResource(R.mipmap.dashboard_connect_btn_n);
                dropletTxtConnectState.setTextColor(getResources().getColor(R.color.new_ble_txt_state_color));
            }
        } else {
            dropletTxtConnect.setText(R.string.new_main_connect);
            dropletTxtConnectState.setText(R.string.new_main_disconnect_state);
            if (prefs.getInt("device_type") != 0
                    && prefs.getInt("device_type") != 2) {
                dropletImgConnectState.setImageResource(R.mipmap.child_dashboard_disconnect_btn_n);
            } else {
                dropletImgConnectState.setImageResource(R.mipmap.dashboard_disconnect_btn_n);
                dropletTxtConnectState.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
            }
        }
    }

    public void setTempUnit(final int temperatureUnit) {
        // 0 selects Celsius; any other value selects Fahrenheit.
        if (temperatureUnit == 0) {
            dropletWaterTempUnit.setText("℃");
        } else {
            dropletWaterTempUnit.setText("℉");
        }
    }

    /**
     * The temperature text is shown exactly as the caller formatted it.
     */
    public void setTemperature(final String temperature, final int temperatureUnit) {
        dropletWaterTemp.setText(temperature);
        setTempUnit(temperatureUnit);
    }

    /**
     * 显示饮水量
     */
    public void showProgress(final int water) {
        // Only the numeric labels and the unit change here; the ring itself is updated elsewhere
        // through progressBars.
        int unit = 0;
        if (prefs.getInt("device_type") != 0
                && prefs.getInt("device_type") != 2) {
            // Child skins also light rainbow bands from the same ml value, whatever unit is
            // displayed.
            if (prefs.getInt("unit_weight_choose") == 0) {
                dropletTxtWaterProgressChild.setText("" + water);
            } else {
                dropletTxtWaterProgressChild.setText(CommonUtils.stripTrailingZeros("" + (float) (Double.parseDouble(CommonUtils.toScaledPercent(water)))));
                unit = 1;
            }
            updateRainbows(water);
        } else {
            if (prefs.getInt("unit_weight_choose") == 0) {//ml
                dropletTxtWaterProgress.setText("" + water);
            } else {
                // In oz the converted value goes through float and stripTrailingZeros, so a whole
                // number shows without a decimal part.
                dropletTxtWaterProgress.setText(CommonUtils.stripTrailingZeros("" + (float) (Double.parseDouble(CommonUtils.toScaledPercent(water)))));
                unit = 1;
            }
        }
        showWaterUnit(unit);
    }

    /**
     * 0 writes ml and any other value oz, to whichever unit label belongs to the current skin.
     */
    public void showWaterUnit(int progressUnit) {
        if (progressUnit == 0) {
            if (prefs.getInt("device_type") != 0
                    && prefs.getInt("device_type") != 2) {
                dropletTxtWaterUnitChild.setText("ml");
            } else {
                dropletTxtWaterUnit.setText("ml");
            }
        } else {
            if (prefs.getInt("device_type") != 0
                    && prefs.getInt("device_type") != 2) {
                dropletTxtWaterUnitChild.setText("oz");
            } else {
                dropletTxtWaterUnit.setText("oz");
            }
        }
    }

    // 按饮水量占目标的比例依次淡入彩虹
    private void updateRainbows(int water) {
        // Bands light in order, each needing the one before: with a goal of 2000 the thresholds
        // are 100, 222, 400, 666, 1000, 1500 and 2000 (integer division), so 700 ml lights bands 1
        // to 4; this method only makes bands visible and animates those not yet shown.
        if (water >= drinkGoal / 20) {
            if (!dropletImgRainbow1.isShown()) {
                ViewAnimator.animate(dropletImgRainbow1).alpha(0f, 1f).duration(500).start();
                dropletImgRainbow1.setVisibility(View.VISIBLE);
            }
            if (water >= drinkGoal / 9) {
                if (!dropletImgRainbow2.isShown()) {
                    ViewAnimator.animate(dropletImgRainbow2).alpha(0f, 1f).duration(500).start();
                    dropletImgRainbow2.setVisibility(View.VISIBLE);
                }
                if (water >= drinkGoal / 5) {
                    if (!dropletImgRainbow3.isShown()) {
                        ViewAnimator.animate(dropletImgRainbow3).alpha(0f, 1f).duration(500).start();
                        dropletImgRainbow3.setVisibility(View.VISIBLE);
                    }
                    if (water >= drinkGoal / 3) {
                        if (!dropletImgRainbow4.isShown()) {
                            ViewAnimator.animate(dropletImgRainbow4).alpha(0f, 1f).duration(500).start();
                            dropletImgRainbow4.setVisibility(View.VISIBLE);
                        }
                        if (water >= drinkGoal / 2) {
                            if (!dropletImgRainbow5.isShown()) {
                                ViewAnimator.animate(dropletImgRainbow5).alpha(0f, 1f).duration(500).start();
                                dropletImgRainbow5.setVisibility(View.VISIBLE);
                            }
                            if (water >= drinkGoal * 3 / 4) {
                                if (!dropletImgRainbow6.isShown()) {
                                    ViewAnimator.animate(dropletImgRainbow6).alpha(0f, 1f).duration(500).start();
                                    dropletImgRainbow6.setVisibility(View.VISIBLE);
                                }
                                if (water >= drinkGoal) {
                                    if (!dropletImgRainbow7.isShown()) {
                                        ViewAnimator.animate(dropletImgRainbow7).alpha(0f, 1f).duration(500).start();
                                        dropletImgRainbow7.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Number of week rows in a month: first weekday (7 read as 0) plus day count, rounded up to
     * whole weeks; first weekday 3 with 31 days gives 34, so 5 rows; the result is also stored in
     * weekCount.
     */
    public int countWeeks(int year, int month) {
        int firstday = getFirstWeekday(year, month);
        int daycount = calendarHelper.getDaysOfMonth(calendarHelper.isLeapYear(year), month);
        if (firstday == 7) {
            firstday = 0;
        }
        int sum = firstday + daycount;
        if (sum % 7 == 0) {
            weekCount = sum / 7;
        } else {
            weekCount = sum / 7 + 1;
        }
        return weekCount;
    }

    public int getFirstWeekday(int year, int month) {
        return calendarHelper.getWeekdayOfMonth(year, month);
    }

    /**
     * Weekday of the month's last day; advanceWeek treats 6 as a last row that ends on the final
     * column.
     */
    public int getDayIndex(int year, int month) {
        return calendarHelper.getWeekdayOfLastDay(year, month, calendarHelper.getDaysOfMonth(calendarHelper.isLeapYear(year), month));
    }

    /**
     * Caches leap-year status, day count and first weekday for getWeekCount and initCalendarDate.
     */
    public void updateMonthInfo(int year, int month) {
        isLeapYear = calendarHelper.isLeapYear(year);
        startOffset = calendarHelper.getDaysOfMonth(isLeapYear, month);
        startWeekday = calendarHelper.getWeekdayOfMonth(year, month);
    }

    /**
     * Same row count as countWeeks, but from the fields cached by updateMonthInfo.
     */
    public int getWeekCount() {
        int firstday = (startWeekday == 7 ? 0 : startWeekday);
        int sum = firstday + startOffset;
        if (sum % 7 == 0) {
            weekCount = sum / 7;
        } else {
            weekCount = sum / 7 + 1;
        }
        return weekCount;
    }

    private void initGridView() {
        // Each call creates a fresh grid of seven equal columns with a transparent selector, so
        // only the adapter's own cell drawing marks the selection.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        calendarGrid = new NestedGridView(mainActivity);
        calendarGrid.setNumColumns(7);
        calendarGrid.setGravity(Gravity.CENTER_VERTICAL);
        calendarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        calendarGrid.setVerticalSpacing(1);
        calendarGrid.setHorizontalSpacing(1);
        calendarGrid.setPadding(0, 50, 0, 50);

        // Every touch goes through the gesture detector first, and its return value decides
        // whether the grid still processes the event.
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A tapped cell becomes the selection and its day is shown immediately.
                selectedIndex = pos;
                adapter.setSelectedPosition(selectedIndex);
                adapter.notifyDataSetChanged();
                showDay(selectedIndex);
            }
        });

        calendarGrid.setLayoutParams(params);

        calendarGrid.setParentScrollView(dropletScroll);

    }

    /**
     * Called after weekIndex has moved by one, to carry it across month ends so the same row is
     * not shown twice.
     */
    public void advanceWeek() {
        if (weekIndex > maxWeekIndex) {
            if (month + 1 <= 12) {
                ++month;
            } else {
                month = 1;
                ++year;
            }
            weekIndex = 1;
            maxWeekIndex = countWeeks(year, month);
        } else if (weekIndex == maxWeekIndex) {
            // A last row that does not end on column 6 also holds the next month's first days, so
            // it is shown as week 1 of the next month.
            if (getDayIndex(year, month) != 6) {
                if (month + 1 <= 12) {
                    month++;
                } else {
                    month = 1;
                    ++year;
                }
                weekIndex = 1;
                maxWeekIndex = countWeeks(year, month);
            }
        } else if (weekIndex < 1) {
            // Stepping back before week 1 moves to the previous month; if that month's last row is
            // shared with this month, the row before it is chosen, since the shared row was
            // already shown as week 1 here.
            if (month - 1 >= 1) {
                --month;
            } else {
                month = 12;
                --year;
            }
            maxWeekIndex = countWeeks(year, month);
            weekIndex = getDayIndex(year, month) == 6 ? maxWeekIndex : maxWeekIndex - 1;

            if (year == 2016 && month == 12) {
                weekIndex = 5;
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any fling disables pull-to-refresh; a leftward drag over 80 px shows the next week
        // unless the current week is showing, and a rightward one shows the previous week.
        swipeRefresh.setEnabled(false);
        if ((e1.getX() - e2.getX()) > 80) {
            if (pageOffset != 50) {
                switchPage(1, false);
                return true;
            }
        } else if ((e1.getX() - e2.getX()) < -80) {
            switchPage(0, false);
            return true;
        }
        return false;
    }

    public void switchPage(int direction, boolean reset) {
        // After any page switch, drink-list results no longer trigger the totals request.
        dataFetched = true;
        // reset returns to today's week and page 50; otherwise direction 0 steps one week back and
        // 1 one week forward, and advanceWeek settles the month and year.
        if (reset) {
            initCalendarDate();
            pageOffset = 50;
        } else {
            if (direction == 0) {
                --pageOffset;
                weekIndex--;
            } else {
                ++pageOffset;
                weekIndex++;
            }
            advanceWeek();
        }

        // A new grid and adapter are built for the target week, and its amounts are requested
        // using the first cell's date.
        initGridView();
        adapter = new DayGridAdapter(mainActivity, drinkGoal, year, month, weekIndex, weekIndex == 1 ? true : false);
        dateSuffixes = adapter.getDays();
        calendarGrid.setAdapter(adapter);
        fetchDrinkList(adapter.getYear(0) + "-" + adapter.getMonth(0) + "-" + dateSuffixes[0]);

        // The new page goes in at index 1; showPrevious from index 0 wraps to it, and removing
        // index 0 leaves the new page as the only child.
        flipper1.addView(calendarGrid, 1);
        // selectedIndex carries over from the previous page, so the same weekday column stays
        // selected. The arrow handlers set it to 0 or 6 before calling this; a reset selects today.
        if (reset) {
            selectedIndex = adapter.getSelectedPosition();
        }
        adapter.setSelectedPosition(selectedIndex);
        showDay(selectedIndex);

        // Direction 0 (earlier week) slides in from the left using the push_right animations;
        // direction 1 uses push_left.
        if (direction == 0) {
            flipper1.setInAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.push_right_in));
            flipper1.setOutAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.push_right_out));
        } else {
            flipper1.setInAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.push_left_in));
            flipper1.setOutAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.push_left_out));
        }
        flipper1.showPrevious();
        flipper1.removeViewAt(0);
    }

    private void initCalendarDate() {
        Date date = new Date();
        // Parsed back from the same unpadded format that getDateKey produces, so string comparison
        // with it is exact.
        todayDate = new SimpleDateFormat("yyyy-M-d").format(date);
        year = Integer.parseInt(todayDate.split("-")[0]);
        month = Integer.parseInt(todayDate.split("-")[1]);
        day = Integer.parseInt(todayDate.split("-")[2]);

        calendarHelper = new CalendarHelper();
        updateMonthInfo(year, month);

        // Finds today's row: when the month starts on weekday 7 rows are plain sevens; otherwise
        // the first row holds 7 - startWeekday days, so with startWeekday 3 and day 12 the result
        // is (12 - 4) / 7 + 2 = 3.
        maxWeekIndex = getWeekCount();
        int weekInMonth = 1;

        // 计算今天位于本月的第几周
        if (startWeekday == 7) {
            weekInMonth = (day - 1) / 7 + 1;
        } else {
            if (day > 7 - startWeekday)
                weekInMonth = (day - (7 - startWeekday)) % 7 == 0 ? (day - (7 - startWeekday)) / 7 + 1 : (day - (7 - startWeekday)) / 7 + 2;
        }

        weekIndex = weekInMonth;
        // A today in the month's last row that is shared with the next month is moved to week 1 of
        // the next month.
        advanceWeek();
    }

    private void showDay(int position) {
        // Today shows the live panel and the add-water button and re-enables pull-to-refresh; any
        // other day shows the history panel with pull-to-refresh off.
        if (getDateKey(position).equals(todayDate)) {
            dropletImgAddWater.setVisibility(View.VISIBLE);
            llDatas.setVisibility(View.VISIBLE);
            llDatasTwo.setVisibility(View.GONE);
            swipeRefresh.setEnabled(true);
            notToday = false;
            mainActivity.setDateTitle(getString(R.string.new_main_today));
            if (MainActivity.blueConnected) {
                // For today with a connected cup, the live amount comes from the device instead of
                // the server list.
                mainActivity.requestDeviceData();//只有日期等于今天时才向蓝牙请求数据
            } else {
                if (prefs.getInt("unit_weight_choose") == 0) {//ml
                    // Reads the server amount by cell position, so the adapter's data must hold an
                    // entry for every cell up to position.
                    progressBars[0].setProgressInUi(adapter.getDrinkData().get(position));
                    dropletTxtWaterProgress.setText("" + String.valueOf(adapter.getDrinkData().get(position)));
                } else {
                    progressBars[0].setProgressInUi((float) (Double.parseDouble(CommonUtils.toScaledPercent(adapter.getDrinkData().get(position)))));
                    dropletTxtWaterProgress.setText("" + (float) (Double.parseDouble(CommonUtils.toScaledPercent(adapter.getDrinkData().get(position)))));
                }
            }
        } else {
            dropletImgAddWater.setVisibility(View.GONE);
            llDatas.setVisibility(View.GONE);
            llDatasTwo.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(false);
            notToday = true;
            // Past days are titled month.day from the cell; the amount shown comes only when the
            // adapter has data.
            mainActivity.setDateTitle(adapter.getMonth(position) + "." + dateSuffixes[position]);
            if (adapter.getDrinkData() != null) {
                if (prefs.getInt("unit_weight_choose") == 0) {//ml
                    progressBars[0].setProgressInUi(adapter.getDrinkData().get(position));
                    dropletTxtWaterProgress.setText("" + String.valueOf(adapter.getDrinkData().get(position)));
                } else {
                    progressBars[0].setProgressInUi((float) (Double.parseDouble(CommonUtils.toScaledPercent(adapter.getDrinkData().get(position)))));
                    dropletTxtWaterProgress.setText("" + (float) (Double.parseDouble(CommonUtils.toScaledPercent(adapter.getDrinkData().get(position)))));
                }
            }
        }
    }

    /**
     * Builds year-month-day from the cell with no zero padding, matching both todayDate and the
     * time1 sent to the server.
     */
    public String getDateKey(int position) {
        return adapter.getYear(position) + "-" + adapter.getMonth(position) + "-" + dateSuffixes[position];
    }

    /**
     * A failure keeps the cached totals.
     */
    public void fetchWaterSort() {
        // Posts act_water_sort with the user name, the bound MAC with colons removed and
        // device_type as the ertong value; the reply goes to handleTotalsResponse.
        com.zhy.http.okhttp.OkHttpUtils.post()
                .url("https://api.vendor.example/api2.php")
                .addParams("act", "act_water_sort")
                .addParams("username", AccountManager.getInstance(mainActivity).getUserName())
                .addParams("mac", CommonUtils.removeColons(prefs.getString("BleMac")))
                .addParams("ertong", prefs.getInt("device_type") + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception ex, int id) {
                        call.cancel();
                    }

                    @Override
                    public void onResponse(String text, int id) {
                        handleTotalsResponse(text);
                    }
                });
    }

    private void handleTotalsResponse(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            String result = jsonObject.getString("result");
            if (result.equalsIgnoreCase("success")) {
                JSONObject info = jsonObject.getJSONObject("info");
                String totalWater = info.getString("total_water");
                String totalDay = info.getString("total_login");
                String waterHabit = info.getString("waterhabit");
                // Values are stored before the views are touched, so a detached fragment still
                // shows them from the store next time.
                prefs.putString("totalwater", totalWater);
                prefs.putString("totallogin", totalDay);

                prefs.putString("waterhabit", waterHabit);
                if (attached) {
                    updateTotals(totalWater, totalDay, waterHabit);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * time1 is the first day of the displayed week in unpadded year-month-day form; a failure on
     * the first load still requests the totals.
     */
    public void fetchDrinkList(String time1) {
        // Posts act_drink_list for the week starting at time1, tagged with this fragment.
        com.zhy.http.okhttp.OkHttpUtils.post()
                .tag(this)
                .url("https://api.vendor.example/api2.php")
                .addParams("act", "act_drink_list")
                .addParams("username", AccountManager.getInstance(mainActivity).getUserName())
                .addParams("time1", time1)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception ex, int id) {
                        call.cancel();
                        if (!dataFetched) {
                            fetchWaterSort();
                        }
                    }

                    @Override
                    public void onResponse(String text, int id) {
                        // A reply for a week that is no longer showing is dropped, so a slow
                        // response cannot overwrite the current page.
                        if (!time1.equals(getDateKey(0))) {
                            return;
                        }
                        handleDrinkList(text);
                    }
                });
    }

    private void handleDrinkList(String text) {
        // Cleared first, so a failed or empty reply leaves the week with no amounts.
        drinkAmounts.clear();
        try {
            JSONObject jsonObject = new JSONObject(text);
            String result = jsonObject.getString("result");
            if (result.equalsIgnoreCase("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // One value per array item, in reply order, read from the yinshuiliang field.
                    drinkAmounts.add(item.getInt("yinshuiliang"));
                }
                if (attached) {
                    adapter.setDrinkData(drinkAmounts);
                    showDay(selectedIndex);
                }
            }
            // Runs after both success and failure replies, chaining the totals request behind the
            // drink list until dataFetched is set.
            if (!dataFetched) {
                fetchWaterSort();
            }
        } catch (Exception ex) {
            Log.e(TAG, "handleDrinkList failed", ex);
            if (!dataFetched) {
                fetchWaterSort();
            }
        }
    }

    public void showDropletGif() {
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.child_dashboard_icon_gif_n);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margins are converted from dp with the screen density: 21.5 dp left and 144 dp top
            // while the animation plays.
            params.setMargins((int) (21.5 * CommonUtils.getDensity(context)), (int) (144 * CommonUtils.getDensity(context)), 0, 0);
            dropletGif.setLayoutParams(params);
            dropletGif.setBackground(gifFromResource);

            gifFromResource.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(final int loopNumber) {
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) (24 * CommonUtils.getDensity(context)), (int) (144 * CommonUtils.getDensity(context)), 0, 0);
                    dropletGif.setLayoutParams(params);
                    dropletGif.setBackgroundResource(R.drawable.gif);
                }
            });

            // The three clouds slide in together over 1000 ms from their dp offsets to their
            // layout positions.
            ViewAnimator.animate(dropletImgCloud1)
                    .dp().translationX(-100, 0f)
                    .andAnimate(dropletImgCloud2)
                    .dp().translationX(100, 0f)
                    .andAnimate(dropletImgCloud3)
                    .dp().translationX(-200, 0f).duration(1000)
                    .start();

        } catch (IOException e) {
            // GifDrawable throws IOException when the resource cannot be read; the dashboard is
            // then left without the animation and clouds.
            e.printStackTrace();
        }
    }

    public void setPpmText(String text) {
        dropletPpm.setText(text);
    }

    public void updateDisturbIcon() {
        if (prefs.getBoolean("is_disturb_choose")) {//此时选择了勿扰
            dropletImgDisturb.setImageResource(R.mipmap.silent_mode_btn_s);
        } else {
            dropletImgDisturb.setImageResource(R.mipmap.silent_mode_btn_n);
        }
    }

    public boolean isNotToday() {
        return notToday;
    }

    public void refreshDeviceName() {
        dropletTxtName.setText(prefs.getString("device_name"));
    }

    /**
     * Lets the activity turn the totals chaining in handleDrinkList on or off.
     */
    public void setDataFetched(boolean dataFetched) {
        this.dataFetched = dataFetched;
    }

    public void showBatteryLevel(int level) {
        // 70 or above shows high, 30 to 69 normal, and everything below 30, including negative
        // values, low.
        if (level >= 70) {
            dropletDrinkBattery.setText(getString(R.string.help_imp_end_battery_high));
        } else if (level >= 30 && level < 70) {
            dropletDrinkBattery.setText(getString(R.string.help_imp_end_battery_normal));
        } else {
            dropletDrinkBattery.setText(getString(R.string.help_imp_end_battery_low));
        }
    }

    public void showNextDrinkRemind(int minute) {
        // Values of 65535 or more hide the reminder label; any other value is shown as minutes in
        // the label text.
        if (minute >= 65535) {
            nextDrinkRemind.setVisibility(View.GONE);
        } else {
            nextDrinkRemind.setVisibility(View.VISIBLE);
            nextDrinkRemind.setText("下次提醒" + minute + "分钟");
        }
    }

}
