/*
 * Hosts the main screen for a Bluetooth drinking cup: it places the droplet dashboard fragment,
 * the bottom tabs, a chat/trophy header switch and a side drawer listing bound devices, and drives
 * the cup link through BleConnector, BleHelper and the bleCallback handler. Once a link is up,
 * bleCallback configures the cup according to device_type, a 15-second Timer polls status and the
 * latest record, and answers are written into the CacheStore prefs and pushed to the droplet
 * fragment and its progress bar. Drink records are fetched in batches, saved locally and uploaded,
 * and the server reply is handled in messageHandler. The static blueConnected and
 * connectDialogEnabled flags are shared state that gate reconnect attempts, the connecting dialog
 * and its 70-second timeout.
 */
package com.welnovik.heydo.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAddContent;
import com.welnovik.heydo.activity.ActivityDrinkDataNew;
import com.welnovik.heydo.activity.ActivityHeydoUpdate;
import com.welnovik.heydo.activity.HdBaseActivity;
import com.welnovik.heydo.adapter.ExpandableDeviceAdapter;
import com.welnovik.heydo.application.HdApplication;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleByteUtil;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.contact.BottomTabClickListener;
import com.welnovik.heydo.contact.ChildClickListener;
import com.welnovik.heydo.fragment.FragmentChat;
import com.welnovik.heydo.fragment.FragmentDroplet;
import com.welnovik.heydo.fragment.FragmentMine;
import com.welnovik.heydo.fragment.FragmentTrophy;
import com.welnovik.heydo.profile.DeviceInfo;
import com.welnovik.heydo.progress.RoundProgressThread;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.ApiRequests;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.tools.DrinkRecordSync;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.view.DragLayout;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.view.ViewDroptRoundProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends HdBaseActivity {
    protected final String logTag = "MainActivity";
    /**
     * 日志输出标签
     */
    protected final String drinkLogTag = "DrinkRecordMain";
    /**
     * Static, so the link state outlives this activity instance and is read by onStart,
     * connectDevice, logout and the polling timer. It is set true by onLinkChanged on success and
     * by the bind listener in connectDevice. It is set false on link loss, by deleteDevice for the
     * bound cup and by disconnectAndReset.
     */
    public static boolean blueConnected = false;
    public static boolean isFirstStart = true;
    /**
     * Passed to BottomTabClickListener when initView builds the tab controller.
     */
    public static int deviceMode = 0;
    /**
     * Gate for connection attempts: reconnectBle opens a new connection, and showConnectingDialog
     * queues the timeout, only while it is true. Showing the connecting dialog closes it.
     * onConnected success, link loss, connect failure, device not found and Bluetooth off each set
     * it true again.
     */
    public static boolean connectDialogEnabled = true;
    @BindView(R.id.droplet)
    ImageView droplet;
    @BindView(R.id.trophy)
    ImageView trophy;
    @BindView(R.id.chat)
    ImageView chat;
    @BindView(R.id.trophy_linLa)
    RelativeLayout trophyLinLa;
    @BindView(R.id.droplet_linLa)
    LinearLayout dropletLinLa;
    @BindView(R.id.chat_relaLa)
    RelativeLayout chatRelaLa;
    @BindView(R.id.main_drag_root)
    DragLayout mainDragRoot;
    @BindView(R.id.main_img_nail)
    Button mainImgNail;
    @BindView(R.id.main_txt_cup_name)
    TextView mainTxtCupName;
    @BindView(R.id.main_ll_cup_name)
    LinearLayout mainLlCupName;
    @BindView(R.id.main_date_title)
    TextView mainDateTitle;
    @BindView(R.id.act_cus_chat)
    LinearLayout actCusChat;
    @BindView(R.id.act_cus_near)
    TextView actCusNear;
    @BindView(R.id.act_cus_msg)
    TextView actCusMsg;
    @BindView(R.id.main_iv_msg_tip)
    ImageView mainIvMsgTip;
    @BindView(R.id.sideExpList)
    ExpandableListView sideExpList;

    /**
     * One dialog instance is shared by the connecting message and every connect error message, so
     * the bleCallback handlers dismiss it before giving it a new title.
     */
    private ViewDialogRegister dialog;
    /**
     * Key-value cache behind every device setting read here. Most branches key off its integer
     * device_type: 0 and 2 share the regular tab icons, and other values use the child_ icons.
     */
    private CacheStore prefs;
    private Intent navIntent;
    boolean logEnabled = true;
    // 通知ID
    private final int notificationId = "NotificationActivityDemo".hashCode();
    NotifyReceiver notifyReceiver;
    // 对于fragentChat的内容区分
    int fragmentIndex = 0;
    private BottomTabClickListener tabController;
    /**
     * Counts update dialogs shown by checkUpdate; its < 1 test lets at most one such dialog appear
     * per activity instance.
     */
    private int updateCheckCount = 0;

    /**
     * At most one polling timer exists: startRequestTimer creates one only when this is null, and
     * stopRequestTimer cancels it and sets it back to null.
     */
    Timer requestTimer;
    // 用户饮水记录同步
    long lastRecordRequestTime = -1;
    /**
     * Created in bindFragment or onStart, whichever runs first. releaseBleConnector and
     * setBleAutoConnect dereference it without a null check, so one of those two must have run.
     */
    private BleConnector bleConnector;
    /**
     * Set from bleConnector.getBleHelper() when a link or bind completes and cleared by
     * releaseBleConnector; most callers check it for null before sending commands.
     */
    BleHelper bleHelper;
    /**
     * Holds a single helper built in bindFragment from the first progress bar. onDestroy stops it,
     * so bindFragment must have run before the activity is destroyed.
     */
    private RoundProgressThread[] dropletHelpers;
    private ExpandableDeviceAdapter sideAdapter;
    ViewDroptRoundProgressBar[] progressBars;
    public HdApplication app;


    private ImageView[] shareButtons;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * show the toast.
     */
    private long lastBackPressTime = 0;
    FragmentManager fragmentManager;
    FragmentMine mineFragment;
    FragmentDroplet dropletFragment;
    /**
     * Built while the activity is constructed, so the callback runs on that thread's looper and
     * can touch the droplet fragment. Messages are ignored once the activity is destroyed, and
     * false is returned for every message.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isActivityDestroyed()) {
                switch (message.what) {
                    // Carries the drink-record upload response as a JSON string in message.obj,
                    // with a result field and a msg object.
                    case 32769:
                        String response = (String) message.obj;
                        Log.i("DrinkRecordMain",
                                "---更新用户饮水数据反馈=---" + response);
                        try {
                            JSONObject msgRes = new JSONObject(response);
                            String result = msgRes.getString("result");
                            JSONObject msgEn = msgRes.getJSONObject("msg");
                            Log.i("DrinkRecordMain", " msgEn =" + msgEn);
                            if (result.equals("success")) {
                                int startId = 0;
                                int totalRecords = 0;
                                // If either field is absent, both keep their defaults of 0 and
                                // markRecordsUpdated still runs instead of the whole reply being
                                // dropped.
                                try {
                                    startId = msgEn.getInt("local_db_start_id");
                                    totalRecords = msgEn.getInt("total_records_count");
                                } catch (Exception e) {
                                    // startId=0回退，缺少字段数据上次同步的开始Id
                                }
                                DrinkRecordSync.markRecordsUpdated(MainActivity.this, startId, totalRecords);
                                dropletFragment.setDataFetched(false);
                                // Device types 0 and 2 reload the week's drink list, which then reloads
                                // the ranking; other types reload the water ranking only.
                                if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
                                    dropletFragment.fetchDrinkList(dropletFragment.getDateKey(0));// 刷新首次加载数据
                                } else {
                                    dropletFragment.fetchWaterSort();
                                }
                            } else {
                                Log.i("MainActivity", "---更新用户饮水数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("MainActivity", "---更新用户饮水数据失败");
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        setContentView(R.layout.dark_activity_mainv2);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.main_title_empty).setVisibility(View.VISIBLE);
        }
        ImmersiveHelper helper = new ImmersiveHelper(this);
        helper.hideBars();
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        // prefs and app are assigned before initView, because initView, updateTabIcons and
        // initListeners read prefs at once.
        prefs = CacheStore.getInstance(this);
        app = (HdApplication) getApplication();
        // initView must run before initListeners, since it creates the tabController that
        // initListeners attaches to the three tab views.
        initView();
        initListeners();
        initCupName();
        com.clj.fastble.BleManager.getInstance().init(getApplication());
        startService(new Intent(this, BleHelper.class));
        // The receiver registered here is removed only in onDestroy, so broadcasts reach the
        // activity while it is stopped as well as while it is visible.
        registerBroadcastReceiver();
        // Uploads pending drink records at start-up; the server reply arrives through
        // messageHandler.
        DrinkRecordSync.syncRecordsToServer(this, messageHandler);
    }

    private void initView() {
        prefs.putBoolean("isInLoginpage", false);
        mineFragment = new FragmentMine();
        fragmentManager = getFragmentManager();
        // The droplet fragment is added to myCenter under the tag "droplet"; the dropletFragment
        // field is assigned only when bindFragment is called with it.
        FragmentDroplet fd = new FragmentDroplet();
        fragmentManager.beginTransaction().add(R.id.myCenter, fd,
                "droplet").commit();
        tabController = new BottomTabClickListener(
                deviceMode, this
        );
        //判断默认选择项
        updateTabIcons();
        sideExpList.setGroupIndicator(null);
        sideExpList.setDivider(null);
        sideAdapter = new ExpandableDeviceAdapter(this);
        sideExpList.setAdapter(sideAdapter);
        //展开
        int count = sideExpList.getCount();
        for (int i = 0; i < count; i++) {
            sideExpList.expandGroup(i);
        }
        // The guide runs only while is_show_guide is set; the guide's finish handler clears it.
        if (prefs.getBoolean("is_show_guide")) {
            showGuide();
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toasty.info(MainActivity.this, getString(R.string.net_is_not_alive), 1, true).show();
        }
    }

    /**
     * Picks selected and unselected icons from the controller's current index (2 selects the third
     * tab, 1 the second, anything else the first) and from the device type. Types 0 and 2 use the
     * regular icon set and show the date title; other types use the child_ icons and hide it.
     */
    private void updateTabIcons() {
        if (prefs.getInt("device_type") == 0
                || prefs.getInt("device_type") == 2) {
            if (tabController.getCurrentIndex() == 2) {
                droplet.setImageResource(R.mipmap.dashboard_tabbar_btn_n);
                trophy.setImageResource(R.mipmap.friend_tabbar_btn_n);
                chat.setImageResource(R.mipmap.account_tabbar_btn_s);
            } else if (tabController.getCurrentIndex() == 1) {
                droplet.setImageResource(R.mipmap.dashboard_tabbar_btn_n);
                trophy.setImageResource(R.mipmap.friend_tabbar_btn_s);
                chat.setImageResource(R.mipmap.account_tabbar_btn_n);
            } else {
                droplet.setImageResource(R.mipmap.dashboard_tabbar_btn_s);
                trophy.setImageResource(R.mipmap.friend_tabbar_btn_n);
                chat.setImageResource(R.mipmap.account_tabbar_btn_n);
            }
            mainDateTitle.setVisibility(View.VISIBLE);
        } else {
            if (tabController.getCurrentIndex() == 2) {
                droplet.setImageResource(R.mipmap.child_dashboard_tabbar_btn_n);
                trophy.setImageResource(R.mipmap.child_friend_tabbar_btn_n);
                chat.setImageResource(R.mipmap.child_account_tabbar_btn_s);
            } else if (tabController.getCurrentIndex() == 1) {
                droplet.setImageResource(R.mipmap.child_dashboard_tabbar_btn_n);
                trophy.setImageResource(R.mipmap.child_friend_tabbar_btn_s);
                chat.setImageResource(R.mipmap.child_account_tabbar_btn_n);
            } else {
                droplet.setImageResource(R.mipmap.child_dashboard_tabbar_btn_s);
                trophy.setImageResource(R.mipmap.child_friend_tabbar_btn_n);
                chat.setImageResource(R.mipmap.child_account_tabbar_btn_n);
            }
            mainDateTitle.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        // Tapping the date title calls switchPage(1, true) on the droplet fragment only when the
        // title does not already show today's month-day text.
        mainDateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nowMD = CommonUtils.formatMonthDay(MainActivity.this, new Date());
                Log.i("MainActivity", "nowMD = " + nowMD);
                if (!mainDateTitle.getText().toString().equals(nowMD)) {
                    dropletFragment.switchPage(1, true);
                }
            }
        });
        // The drag callbacks are empty; the drawer is opened and closed through the cup-name row,
        // the guide finish handler and onLinkChanged.
        mainDragRoot.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDrag(float v) {
            }
        });
        // Bottom Tab
        trophyLinLa.setOnClickListener(tabController);
        chatRelaLa.setOnClickListener(tabController);
        dropletLinLa.setOnClickListener(tabController);
        // Share buttons
        shareButtons = new ImageView[]{
                (ImageView) findViewById(R.id.share1),
                (ImageView) findViewById(R.id.share2)
        };
        // Both share buttons get the press-alpha effect and a listener that dispatches on the view
        // id.
        for (int i = 0; i < shareButtons.length; ++i) {
            setPressAlphaEffect(shareButtons[i]);
            shareButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.share1:
                            navIntent = new Intent(MainActivity.this, ActivityDrinkDataNew.class);//饮水数据分享
                            startActivity(navIntent);
                            break;
                        case R.id.share2:
                            navIntent = new Intent(MainActivity.this, ActivityAddContent.class);//饮水动态分享
                            startActivity(navIntent);
                            break;
                    }
                }
            });
        }
        // Side panel
        mainLlCupName.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cup-name row toggles the drawer; any status other than Close or Open is
                // ignored.
                if (mainDragRoot.getStatus() == DragLayout.DragStatus.Close) {
                    mainDragRoot.open();
                } else if (mainDragRoot.getStatus() == DragLayout.DragStatus.Open) {
                    mainDragRoot.close();
                }
            }
        });
        actCusMsg.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the header to the trophy page only while the chat page is current,
                // recording "trophy" under back_fragment and restyling the two labels.
                if (fragmentIndex == 1) {
                    prefs.putString("back_fragment", "trophy");
                    fragmentIndex = 0;
                    actCusChat
                            .setBackgroundResource(R.drawable.dark_header_msg);
                    actCusNear.setTextColor(getResources().getColor(
                            R.color.white));
                    actCusMsg.setTextColor(getResources().getColor(
                            R.color.new_main_color));
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    Fragment fc = fragmentManager.findFragmentByTag("chat");
                    Fragment ft = fragmentManager.findFragmentByTag("trophy");
                    // Both pages are hidden first, then the target is shown, or added under its
                    // tag on first use. After the commit at most one of chat and trophy is visible
                    // in myCenter.
                    if (ft != null) {
                        fragmentTransaction.hide(ft);
                    }
                    if (fc != null) {
                        fragmentTransaction.hide(fc);
                    }
                    if (ft != null) {
                        fragmentTransaction.show(ft);
                    } else {
                        fragmentTransaction
                                .add(R.id.myCenter, new FragmentTrophy(), "trophy");
                    }
                    fragmentTransaction.commit();
                }
            }
        });
        actCusNear.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the trophy switch: it runs only while the trophy page is current, adds
                // FragmentChat on first use and reuses the tagged instance afterwards.
                if (fragmentIndex == 0) {
                    prefs.putString("back_fragment", "chat");
                    fragmentIndex = 1;
                    actCusChat.setBackgroundResource(R.drawable.dark_header_3x);
                    actCusMsg.setTextColor(getResources().getColor(
                            R.color.white));
                    actCusNear.setTextColor(getResources().getColor(
                            R.color.new_main_color));
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    Fragment fc = fragmentManager.findFragmentByTag("chat");
                    Fragment ft = fragmentManager.findFragmentByTag("trophy");
                    if (fc != null) {
                        fragmentTransaction.hide(fc);
                    }
                    if (ft != null) {
                        fragmentTransaction.hide(ft);
                    }
                    if (fc != null) {
                        fragmentTransaction.show(fc);
                    } else {
                        fragmentTransaction
                                .add(R.id.myCenter, new FragmentChat(), "chat");
                    }
                    fragmentTransaction.commit();
                }
            }
        });
        // Returning true consumes group taps, so the user cannot collapse groups and the expansion
        // done in initView and NotifyReceiver stays.
        sideExpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View itemView, final int packedPos, long id) {
                return true;
            }
        });
        ChildClickListener childListener = new ChildClickListener(this);
        sideExpList.setOnChildClickListener(childListener);
        sideExpList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Only child rows offer deletion. The flat list position is turned into a packed
                // position to recover the group and child indexes that the adapter and
                // deleteDevice use. Returning false for other rows leaves the long press
                // unhandled.
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    long packedPos = ((ExpandableListView) parent).getExpandableListPosition(position);
                    final int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                    final int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                    new ViewDialogRegister(MainActivity.this, R.style.MyDialog).setDialogTitle(getString(R.string.new_group_delete))
                            .setChooseVisible(true)
                            .setCertainListener(new ViewDialogRegister.ClickListener() {
                                @Override
                                public void onClick(ViewDialogRegister rd) {
                                    deleteDevice(groupPos, childPos);
                                }
                            }).setCancelVisible(true)
                            .show();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initCupName() {
        CommonUtils.addPressAlphaEffect(mainLlCupName);
    }

    /**
     * 注册广播事件监听
     */
    private void registerBroadcastReceiver() {
        // 初始化接收广播的接听器notifyReceiver
        // 当有广播传来，会进行onReceive方法,讲现金和包含的信息通过intent传递过来
        notifyReceiver = new NotifyReceiver();
        // NotifyReceiver handles exactly these four actions: a chat message received or sent,
        // background auto-login, a device info change and a style change.
        IntentFilter filter = new IntentFilter();
        filter.addAction("notify:update:msg:recv:or:sent");
        filter.addAction("auto:login:success");
        filter.addAction("notify:device:info:change");
        filter.addAction("notify:style:change");
        registerReceiver(notifyReceiver, filter);
    }


    /**
     * 删除设备
     *
     * @param groupPos
     * @param childPos
     */
    public void deleteDevice(int groupPos, int childPos) {
        // Removes every device_all entry whose device_name matches the chosen side-list device.
        // Then it saves the array, uploads device info, broadcasts notify:style:change so
        // NotifyReceiver redraws the tab icons, and refreshes the list. If that device's MAC
        // equals the stored BleMac, the bound-device keys are reset first: the name is cleared,
        // BleMac becomes "0", and a type 1 device sets device_type back to 0. A live link is also
        // dropped and polling stopped. A JSON parse error leaves prefs unchanged.
        JSONArray array;
        try {
            array = new JSONArray(prefs.getString("device_all"));
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("device_name")
                        .equals(((DeviceInfo) sideAdapter
                                .getChild(groupPos, childPos)).getDeviceName())) {
                    if (prefs
                            .getString("BleMac")
                            .equals(((DeviceInfo) sideAdapter
                                    .getChild(groupPos, childPos)).getMac())) {
                        prefs.putString("device_name", "");
                        prefs.putString("BleMac", "0");
                        if (((DeviceInfo) sideAdapter.getChild(groupPos,
                                childPos)).getType() == 1) {
                            prefs.putInt("device_type", 0);
                        }
                        mainImgNail.setBackgroundResource(R.drawable.new_droplet_nail_btn_no_connect);
                        refreshConnectedCup();
                        blueConnected = false;
                        if (bleHelper != null && bleHelper.isConnected()) {
                            Log.i("expList", "blueRealtimestate = false");
                            bleHelper.disconnect();
                            stopRequestTimer();
                        }
                    }
                    array.remove(i);
                }
            }
            prefs.putString("device_all", array.toString());
            DeviceInfoSync.uploadDeviceInfo(this);
            Intent intent = new Intent();
            intent.setAction("notify:style:change");
            sendBroadcast(intent);
            sideAdapter.refresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用新功能指引
     */
    private void showGuide() {
        // Builds a five-step tour that cannot be cancelled, over the three tabs, the cup-name row
        // and the first share button, with ids 1 to 5 in that order.
        final TapTargetSequence guide = new TapTargetSequence(this)
                .targets(TapTarget.forView(dropletLinLa,
                        getString(R.string.new_main_today_drink),
                        getString(R.string.new_main_tip3)).cancelable(false).drawShadow(true)
                                .dimColor(android.R.color.white).outerCircleColor(R.color.new_main_color)
                                .targetCircleColor(android.R.color.white).descriptionTextSize(16).titleTextSize(20)
                                .textColor(android.R.color.white).id(1),
                        TapTarget.forView(trophyLinLa,
                                getString(R.string.new_main_friend),
                                getString(R.string.new_main_tip4)).cancelable(false)
                                .drawShadow(true).dimColor(android.R.color.white)
                                .outerCircleColor(R.color.new_main_color).targetCircleColor(android.R.color.white)
                                .descriptionTextSize(16).titleTextSize(20).textColor(android.R.color.white).id(2),
                        TapTarget.forView(chatRelaLa,
                                getString(R.string.new_main_mine),
                                getString(R.string.new_main_tip5)).cancelable(false)
                                .drawShadow(true).dimColor(android.R.color.white)
                                .outerCircleColor(R.color.new_main_color).targetCircleColor(android.R.color.white)
                                .descriptionTextSize(16).titleTextSize(20).textColor(android.R.color.white).id(3),
                        TapTarget.forView(mainLlCupName,
                                getString(R.string.new_main_tip_title1),
                                getString(R.string.new_main_tip1)).cancelable(false)
                                .drawShadow(true).dimColor(android.R.color.white)
                                .outerCircleColor(R.color.new_main_color).targetCircleColor(android.R.color.white)
                                .descriptionTextSize(16).titleTextSize(20).textColor(android.R.color.white).id(4),
                        TapTarget.forView(findViewById(R.id.share1),
                                getString(R.string.new_main_tip_title2),
                                getString(R.string.new_main_tip2)).cancelable(false)
                                .drawShadow(true).dimColor(android.R.color.white)
                                .outerCircleColor(R.color.new_main_color).targetCircleColor(android.R.color.white)
                                .descriptionTextSize(16).titleTextSize(20).textColor(android.R.color.white).id(5))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceCanceled(TapTarget view) {
                    }

                    @Override
                    public void onSequenceFinish() {
                        // Clearing is_show_guide stops initView from showing the tour again. When
                        // switch_user is set, the drawer opens 500 ms later through bleCallback
                        // and the flag is cleared.
                        prefs.putBoolean("is_show_guide", false);
                        if (prefs.getBoolean("switch_user")) {
                            bleCallback.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainDragRoot.open();
                                    prefs.putBoolean("switch_user", false);
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onSequenceStep(TapTarget view, boolean userLicked) {
                    }
                });
        // 延迟2秒，等主页加载完成后输出
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guide.start();
            }
        }, 2000);
    }

    public void checkUpdate() {
        // Shows the update dialog only when all of these hold: the cup is connected,
        // isUpdateAvailable() is true, this activity has not shown one yet, and the
        // download-finished flag for the current type is set. That flag is lastUpdateDownLoadFin
        // for type 0, lastUpdateDownLoadFinC1 for type 1 and lastUpdateDownLoadFinS1S for any
        // other type. onSoftVersion calls this after the cup reports its software version.
        Logger.getInstance().info("MainActivity --->jumpToUpdate");
        if (prefs.getInt("device_type") == 0) {
            if (prefs.getBoolean("lastUpdateDownLoadFin")
                    && blueConnected && isUpdateAvailable()
                    && updateCheckCount < 1) {
                updateCheckCount++;
                showUpdateDialog();
            }
        } else if (prefs.getInt("device_type") == 1) {
            if (prefs.getBoolean("lastUpdateDownLoadFinC1")
                    && blueConnected && isUpdateAvailable()
                    && updateCheckCount < 1) {
                updateCheckCount++;
                showUpdateDialog();
            }
        } else {
            if (prefs.getBoolean("lastUpdateDownLoadFinS1S")
                    && blueConnected && isUpdateAvailable()
                    && updateCheckCount < 1) {
                updateCheckCount++;
                showUpdateDialog();
            }
        }
    }

    private void showUpdateDialog() {
        // Confirming opens ActivityHeydoUpdate.
        new ViewDialogRegister(this, R.style.MyDialog)
                .setDialogTitle(getString(R.string.main_new_version))
                .setChooseVisible(true)
                .setCertainListener(new ViewDialogRegister.ClickListener() {
                    @Override
                    public void onClick(ViewDialogRegister rd) {
                        Intent i = new Intent(MainActivity.this,
                                ActivityHeydoUpdate.class);
                        startActivity(i);
                    }
                }).setCancelVisible(true).show();
    }

    /**
     * 水温低通知
     */
    private void showWaterTempLowNotify() {
        // Builds the low-water-temperature alert with the app icon as both large and small icon.
        // Tapping it opens MainActivity through a PendingIntent with request code 0 and
        // FLAG_UPDATE_CURRENT.
        Log.i("MainActivity", "水温降低提醒通知");
        NotificationManager manager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Bitmap m64 = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.icon)).getBitmap();
        String waterTempLow = getString(R.string.water_temp_low_content);
        Intent intent = new Intent(this, MainActivity.class);
        builder.setLargeIcon(m64).setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.water_temp_low_title))
                .setContentText(waterTempLow).setTicker(waterTempLow)
                .setContentIntent(
                        PendingIntent.getActivity(this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.getNotification();
        manager.notify(notificationId, notification);
    }

    public void updateConnectState(int index) {
        // 1 selects the disconnected styling (no-connect nail, dimmed name colour), and any other
        // value the connected styling; the side adapter is redrawn in both cases.
        if (index == 1) {
            mainImgNail.setBackgroundResource(R.drawable.new_droplet_nail_btn_no_connect);
            mainTxtCupName.setTextColor(getResources().getColor(R.color.new_droplet_nail));
            sideAdapter.notifyDataSetChanged();
        } else {
            mainImgNail.setBackgroundResource(R.drawable.new_droplet_nail_btn_connect);
            mainTxtCupName.setTextColor(getResources().getColor(R.color.white));
            sideAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 注销
     */
    public void logout() {
        // The account is marked logged out, saved and the notify:stop:xmpp:service broadcast sent
        // only when the app is in the foreground. Then the link is dropped if connected, and the
        // activity opens HdJumpActivity and finishes.
        if (app.isInForeground()) {
            AccountManager accountManager = AccountManager.getInstance(this);
            accountManager.setLoggedOut(true);
            PrefsHelper.save(this, accountManager);
            sendBroadcast(new Intent("notify:stop:xmpp:service"));
        }
        if (blueConnected) {
            disconnectAndReset();
        }
        navIntent = new Intent(this, HdJumpActivity.class);
        startActivity(navIntent);
        finish();
    }

    /**
     * 更新提醒选择
     *
     * @param one
     * @param two
     * @param three
     * @param four
     */
    private void updateRemindChoices(int one, int two, int three, int four) {
        // Maps the four reminder codes from the cup status to prefs flags and sets
        // is_system_auto_choose. The known codes are 15, 17, 20 and 31; each one seen sets its
        // flag true, and no flag is cleared here. With fewer than four known codes, the missing
        // codes are appended and auto-choose becomes false. With four, auto-choose is true only
        // for the order 31, 17, 15, 20. Example: inputs 20, 15, 0, 0 give [20, 15], then 31 and 17
        // are appended and auto-choose is false.
        List<Integer> chooseList = new ArrayList<Integer>();
        List<Integer> inputList = new ArrayList<Integer>();// 将传过来的数组存入List里
        inputList.add(one);
        inputList.add(two);
        inputList.add(three);
        inputList.add(four);
        for (int i = 0; i < inputList.size(); i++) {
            switch (inputList.get(i)) {
                case 15:
                    prefs.putBoolean("is_water_temp_choose", true);
                    chooseList.add(15);
                    break;
                case 17:
                    prefs.putBoolean("is_water_ppm_choose", true);
                    chooseList.add(17);
                    break;
                case 20:
                    prefs.putBoolean("is_drink_choose", true);
                    chooseList.add(20);
                    break;
                case 31:
                    prefs.putBoolean("is_desktop_choose", true);
                    chooseList.add(31);
                    break;
            }
        }
        if (chooseList.size() < 4) {
            List<Integer> remainingCodes = new ArrayList<Integer>();// 大家庭的item
            remainingCodes.add(31);
            remainingCodes.add(20);
            remainingCodes.add(15);
            remainingCodes.add(17);
            for (int i = 0; i < remainingCodes.size(); i++) {
                // 原本选择的消息
                if (one == remainingCodes.get(i)) {
                    remainingCodes.remove(i);
                    // After a removal the index steps back one, so the element that shifted into
                    // slot i is also checked.
                    i = i - 1;
                } else if (two == remainingCodes.get(i)) {
                    remainingCodes.remove(i);
                    i = i - 1;
                } else if (three == remainingCodes.get(i)) {
                    remainingCodes.remove(i);
                    i = i - 1;
                } else if (four == remainingCodes.get(i)) {
                    remainingCodes.remove(i);
                    i = i - 1;
                }
            }
            if (remainingCodes.size() > 0) {
                for (int i = 0; i < remainingCodes.size(); i++) {
                    chooseList.add(remainingCodes.get(i));
                }
            }
            prefs.putBoolean("is_system_auto_choose", false);
        } else {
            if (chooseList.get(0) == 31 && chooseList.get(1) == 17
                    && chooseList.get(2) == 15 && chooseList.get(3) == 20) {
                prefs.putBoolean("is_system_auto_choose", true);
            } else {
                prefs.putBoolean("is_system_auto_choose", false);
            }
        }
    }

    //连接设备
    public void connectDevice() {
        // Four cases. A helper with a live link starts polling. A helper without a link tries to
        // reconnect. No helper while blueConnected is true makes the connector bind and start
        // polling once bound. Otherwise it tries to reconnect.
        Log.i("MainActivity", "connect------->");
        /**
         * 设置绑定并连接
         */
        if (bleHelper != null) {
            if (blueConnected) {
                Logger.getInstance().info("MainActivity---->requestData");
                startRequestTimer();
            } else {
                Logger.getInstance().info("MainActivity---->reConnectBlue");
                reconnectBle();
            }
        } else {
            if (blueConnected) {
                Logger.getInstance().info("MainActivity----> connect.onlyBindBluetooth");
                bleConnector.connect(this, bleCallback, new BleConnector.ConnectListener() {

                    @Override
                    public void onConnected() {
                        Log.i("connect", "onlyBindBluetooth is called !");
                        blueConnected = true;
                        bleHelper = bleConnector.getBleHelper();
                        startRequestTimer();
                    }
                });
            } else {
                reconnectBle();
            }
        }

    }

    public void requestLocationPermission() {
        // Check Bluetooth
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // Bluetooth must be on before anything else. Otherwise a toast asks the user to turn it on
        // and no permission is requested.
        if (!mBluetoothAdapter.isEnabled()) {
            Toasty.info(this, getString(R.string.new_main_please_open_blue),
                    1, true).show();
            return;
        }
        // Check Location Permission
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // A permission that is already granted goes straight to onPermissionGranted. Any missing
        // one is requested with code 36866, which onRequestPermissionsResult matches.
        List<String> needPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            int ret = ContextCompat.checkSelfPermission(this, permission);
            if (ret == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                needPermissions.add(permission);
            }
        }
        if (!needPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]),
                    36866);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 36866: {
                // Each granted entry goes to onPermissionGranted; denied entries are dropped
                // without another prompt.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
            }
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                // Android M Permission check 
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and later, a location grant with GPS off shows a dialog that can
                    // open the location settings screen with code 36865, and it breaks out without
                    // connecting. onActivityResult connects later if GPS is on by then. Otherwise
                    // connectDevice runs at once.
                    if (!isGpsEnabled()) {
                        Log.i("MainActivity", "onPermissionGranted------------->弹dialog");
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.new_main_notifyTitle)
                                .setMessage(R.string.new_main_gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 36865);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        break;
                    }
                }
                connectDevice();
                break;
            }
        }
    }

    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return lm == null ? false : lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("NewApi")
    public void bindFragment(FragmentDroplet fragment, ViewDroptRoundProgressBar[] bars) {
        // The first call creates the single RoundProgressThread from bars[0], and the
        // BleConnector. Later calls only point that helper at the new bar, reset its last end
        // angle and redraw. bars must hold at least one element.
        if (progressBars == null) {
            this.progressBars = bars;
            this.dropletFragment = fragment;
            dropletHelpers = new RoundProgressThread[1];
            for (int i = 0; i < 1; i++) {
                dropletHelpers[i] = new RoundProgressThread(bars[i], i);
            }
            bleConnector = new BleConnector();
        } else {
            this.progressBars = bars;
            this.dropletFragment = fragment;
            for (int i = 0; i < 1; i++) {
                dropletHelpers[i].setProgressBar(bars[i]);
                dropletHelpers[i].setLastEndAngle(0, i);
                dropletHelpers[i].requestDraw();
            }
        }
    }

    public void releaseBleConnector() {
        // Unbinds only once, because the bound flag is cleared here. bleHelper is dropped, so
        // later calls see no helper until a new bind or link sets it.
        if (bleConnector.bound) {
            bleHelper = null;
            bleConnector.bound = false;
            bleConnector.unbind(this);
        }
    }

    public void stopRequestTimer() {
        Log.d("MainActivity", "disconnect is called!");
        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
        }
    }

    /**
     * 发送设备状态查询命令
     */
    private void startRequestTimer() {
        Log.d("MainActivity", "requestData is called, blehelper != null" + (bleHelper != null)
                + " timer == null:" + (requestTimer == null));
        // Starts polling only with a helper and no running timer. The first query fires after 1 s
        // and then every 15 s, on the Timer's own background thread. Each tick copies bleHelper to
        // a local, so a release on another thread cannot null it between the check and the two
        // queries. Ticks do nothing while disconnected or stopped.
        if (bleHelper != null && requestTimer == null) {
            // 开启心跳包
            requestTimer = new Timer();
            requestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("MainActivity", "schedule is called! MainActivity.blueRealtimestate:"
                            + blueConnected);
                    BleHelper helper = bleHelper;
                    if (blueConnected && !stopped && helper != null) {
                        helper.queryStatus(prefs.getInt("device_type"));
                        helper.queryLatestRecord(prefs.getInt("device_type"));
                    }
                }
            }, 1000, 15 * 1000);
        }
    }

    /**
     * 重连接
     */
    private void reconnectBle() {
        // While the connect gate is open, the old timer and binding are torn down before a fresh
        // auto-connecting attempt is made through bleConnector. showConnectingDialog runs whether
        // or not a new attempt started.
        Log.i("MainActivity", "reConnectBlue is called");
        if (connectDialogEnabled) {
            ApiRequests.saveQrcode(this);
            Log.i("MainActivity", "打开一个新的连接通道");
            stopRequestTimer();
            releaseBleConnector();
            bleConnector.setAutoConnect(true);
            bleConnector.connect(this, bleCallback);
        }
        showConnectingDialog();
    }

    private void showConnectingDialog() {
        // Acts only while disconnected. When the gate is open, a 70-second timeout is queued on
        // bleCallback. Then the connecting dialog is shown and the gate closed, so repeat calls
        // queue no second timeout and start no second connection until an outcome reopens the
        // gate.
        if (!blueConnected) {
            if (connectDialogEnabled) {
                Log.i("MainActivity", "打开一个新的超时");
                bleCallback.postDelayed(connectTimeoutTask,
                        70 * 1000);
            }
            if (!isActivityDestroyed()) {
                dialog.setDialogTitle(getString(R.string.blueConnecting)).setChooseVisible(false).show();
                connectDialogEnabled = false;
            }
        }
    }

    public void disconnectBle() {
        // Stops polling and drops the link only when both connector and helper exist;
        // blueConnected is not changed here.
        stopRequestTimer();
        if (bleConnector != null && bleHelper != null) {
            bleHelper.disconnect();
        }
    }

    public void disconnectAndReset() {
        // Unlike disconnectBle, this clears blueConnected at once and, when no helper is held,
        // takes one from the connector before disconnecting.
        stopRequestTimer();
        blueConnected = false;
        if (bleConnector != null) {
            if (bleHelper != null) {
                bleHelper.disconnect();
            } else {
                bleHelper = bleConnector.getBleHelper();
                bleHelper.disconnect();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.getInstance().info("MainActivity---->onResume");
        // Runs each time the screen comes back: the cup name label is refreshed unless the stored
        // name is "0", and the nail and name are restyled from blueConnected.
        if (!"0".equals(prefs.getString("device_name"))) {
            mainTxtCupName.setText(prefs.getString("device_name"));
        }
        if (isUpdateAvailable()) {
            messageHandler.obtainMessage(36869).sendToTarget();
        }
        if (blueConnected) {
            updateConnectState(2);
        } else {
            updateConnectState(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connector is created here if bindFragment has not done so yet.
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        /**
         * 主动绑定并连接
         */
        if (blueConnected) {
            // With a link already up, for example after onStop released the binding, the connector
            // binds again and polling resumes once the helper is available.
            Logger.getInstance().info("MainActivity---->blueBind.onlyBindBluetooth");
            bleConnector.connect(this, bleCallback, new BleConnector.ConnectListener() {

                @Override
                public void onConnected() {
                    Logger.getInstance().info("MainActivity---->blueBind.onConnected");
                    bleHelper = bleConnector.getBleHelper();
                    startRequestTimer();
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Polling and the service binding last only while the activity is visible; onStart
        // rebuilds both when the link is still up.
        super.onStop();
        cn.hugeterry.updatefun.UpdateFunGO.onStop(this);
        stopRequestTimer();
        releaseBleConnector();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onDestroy_main", "onDestroy------>");
        // Removes the receiver registered in onCreate, clears is_open_ble_dialog and stops the
        // progress drawing helper.
        unregisterReceiver(notifyReceiver);
        prefs.putBoolean("is_open_ble_dialog", false);// 广播标识为false
        for (int i = 0; i < 1; ++i) {
            dropletHelpers[i].stopDrawing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the location settings screen opened in onPermissionGranted; connecting goes
        // ahead only if GPS was switched on there.
        if (requestCode == 36865 && isGpsEnabled()) {
            Log.i("MainActivity", "onActivityResult----->");
            connectDevice();
        }
    }

    //双击exit
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A back press more than 2 s after the last toast shows the toast again. A second
            // press within 2 s opens the home screen without finishing this activity. Other keys
            // get the default handling.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toasty.info(MainActivity.this, getString(R.string.press_exit), 1, true).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("info", "onSaveInstanceState进来了");
    }

    /**
     * 对监听事件
     */
    private class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The unread dot is shown only when the from extra is present and differs from the
            // logged-in account, so messages from that account do not light it.
            if (intent.getAction().equals(
                    "notify:update:msg:recv:or:sent")) {
                Log.i("MainActivity",
                        "fragentChat--MsgReceivedBroadcast--onReceive");
                String from = intent.getStringExtra("from");
                if (from != null && !from.equals(
                        AccountManager.getInstance(context).getAccount())) {
                    mainIvMsgTip.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals(
                    "auto:login:success")) {
                Log.i("MainActivity", "后台自动登录成功");
            } else if (intent.getAction().equals(
                    "notify:device:info:change")) {
                // Device info changes are uploaded and the side list reloaded. When group_all is
                // not "0", its last group is collapsed and re-expanded once for each array entry.
                DeviceInfoSync.uploadDeviceInfo(MainActivity.this);
                Log.i("MainActivity", "收到NOTIFY_DEVICE_INFO_CHANGE广播");
                sideAdapter.refresh();
                Log.i("ActivityGroup", " " + prefs.getString("group_all"));
                try {
                    if (!"0".equals(prefs.getString("group_all"))) {
                        JSONArray array = new JSONArray(
                                prefs.getString("group_all"));
                        for (int i = 0; i < array.length(); i++) {
                            Log.i("ActivityGroup", "伸缩expList ==" + array.length());
                            sideExpList.collapseGroup(array.length() - 1);
                            sideExpList.expandGroup(array.length() - 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(
                    "notify:style:change")) {
                Log.i("MainActivity", "收到NOTIFY_STYLE_CHANGE广播");
                // The icons are cleared to 0 before updateTabIcons sets them from the current
                // device type, and the tab controller reloads its own icons. deleteDevice sends
                // this action without flags, so only senders that set flag 36888 also reload the
                // side list.
                droplet.setImageResource(0);
                trophy.setImageResource(0);
                chat.setImageResource(0);
                updateTabIcons();
                tabController.loadTabIcons();
                if (intent.getFlags() == 36888) { //36888 侧边菜单列表更新
                    sideAdapter.refresh();
                    try {
                        if (!"0".equals(prefs.getString("group_all"))) {
                            JSONArray array = new JSONArray(
                                    prefs.getString("group_all"));
                            for (int i = 0; i < array.length(); i++) {
                                Log.i("ActivityGroup", "伸缩expList ==" + array.length());
                                sideExpList.collapseGroup(array.length() - 1);
                                sideExpList.expandGroup(array.length() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fires 70 s after showConnectingDialog queued it and, if there is still no link, hands
     * BleConstant.MSG_CONNECT_TIMEOUT to bleCallback. onConnected success, link loss, connect
     * failure, device not found and Bluetooth off all remove it first.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (blueConnected == false) {// 蓝牙未连接
                bleCallback.sendEmptyMessage(BleConstant.MSG_CONNECT_TIMEOUT);
            }
        }
    };

    /**
     * Receives parsed answers from the cup. Besides the protocol callbacks, it is used to post the
     * connect timeout and the delayed drawer opening from the guide.
     */
    private BleCallback bleCallback = new BleCallback("MainActivity") {
        @Override
        protected void answerStatus(BleProtocol.StatusMessage status) {
            if (isActivityDestroyed()) {
                return;
            }
            // Some status frames ask for an acknowledgement, which is sent before any processing;
            // this expects bleHelper to be set.
            if (status.needsAck) {
                bleHelper.sendAck();
            }
            Log.i("DrinkRecordMain", "电池电量 = " + status.battery);
            dropletFragment.showBatteryLevel(status.battery);
            // Temperature, CurrentWaterQuanity, TodayDrinkAmountOfWater and WaterVolum are read
            // from this JSON form. A missing key throws JSONException, which skips the rest of the
            // update, including setRefreshing(false).
            JSONObject btObject = status.toJson();
            try {
                // Type 1 stores its own settings and next reminder. Type 0 stores the disturb
                // window, temperature alerts and reminder codes. Other types store the next
                // reminder, the disturb flag and the screen-saver flag. Every type except 1 then
                // shares the safety, light, temperature, unit and ppm handling below.
                if (prefs.getInt("device_type") == 1) {
                    dropletFragment.showNextDrinkRemind(status.nextRemindWater);
                    prefs.putInt("led_luminance", status.ledLuminance);// 设置存入Preferences，led和voice
                    prefs.putInt("system_volume", status.systemVolume);// 系统音量
                    prefs.putBoolean("is_disturb_choose", status.disturbOn);// C1设备勿扰一个勾
                    Log.i("MainActivity", "C1---->message.disturbOne = " + status.disturbOn);
                    Log.i("MainActivity", "C1---->message.cupTime = " + status.cupTime);
                    Log.i("MainActivity", "C1---->message.systemVoiceMode = " + status.systemVoiceMode);
                    prefs.putInt("voice_mode", status.systemVoiceMode);// 系统声音
                    prefs.putBoolean("is_remind_choose", status.remindOn);
                } else {
                    // Disturb times are minutes since midnight. 0xffff or anything outside 0 to
                    // 1439 turns the window off and stores both times as "00:00". Otherwise hours
                    // and minutes are zero-padded: 485 gives 8 and 5, stored as "08:05".
                    if (prefs.getInt("device_type") == 0) {
                        // 勿扰时刻
                        if (status.disturbStart == 0xffff
                                || status.disturbStart >= 1440 || status.disturbStart < 0
                                || status.disturbEnd >= 1440 || status.disturbEnd < 0) {
                            prefs.putBoolean("is_disturb_choose", false);
                            prefs.putString("the_disturb_start_time", "00:00");
                            prefs.putString("the_disturb_end_time", "00:00");
                        } else {
                            prefs.putBoolean("is_disturb_choose", true);
                            Log.i("MainActivity", "message.disturbOne = " + status.disturbStart);
                            Log.i("MainActivity", "message.disturbTwo = " + status.disturbEnd);
                            prefs.putString(
                                    "the_disturb_start_time",
                                    ""
                                            + (status.disturbStart / 60 >= 10 ? status.disturbStart / 60
                                            : "0" + status.disturbStart / 60) + ":"
                                            + (status.disturbStart % 60 >= 10 ? status.disturbStart % 60
                                            : "0" + status.disturbStart % 60));
                            prefs.putString(
                                    "the_disturb_end_time",
                                    ""
                                            + (status.disturbEnd / 60 >= 10 ? status.disturbEnd / 60
                                            : "0" + status.disturbEnd / 60) + ":"
                                            + (status.disturbEnd % 60 >= 10 ? status.disturbEnd % 60
                                            : "0" + status.disturbEnd % 60));
                        }
                        // 温度计
                        prefs.putBoolean("take_temp_choose", status.takeTemp);
                        prefs.putInt("is_water_temp_low", status.waterTempLow);
                        Log.i("MainActivity", "水温降低提醒温度 = " + prefs.getInt("is_water_temp_low"));
                        // Clamping negatives to 0 and adding 0.5 before truncating rounds to the
                        // nearest degree: 23.6 becomes 24.1, formatted "24.1" and truncated to 24,
                        // while 23.4 becomes 23.9 and then 23. Locale.US keeps a decimal point
                        // that parseDouble accepts.
                        int temp = (int) Double.parseDouble(String
                                .format(Locale.US, "%.1f", nonNegativeDouble(btObject
                                        .getDouble("Temperature")) + 0.5));
                        // temp_low_count1 of 0 means no earlier reading, so both counters are
                        // seeded. Otherwise temp_low_count2 holds the previous reading. A falling
                        // reading at or below is_water_temp_low notifies once, and notify_control
                        // 1 blocks repeats. A reading that is not falling re-arms notify_control
                        // once it is above the threshold. With threshold 40: 45 then 39 notifies,
                        // 38 does not, and 42 re-arms.
                        if (prefs.getBoolean("take_temp_choose")) {
                            if (prefs.getInt("temp_low_count1") != 0) {
                                prefs.putInt("temp_low_count1", temp);
                                if (prefs
                                        .getInt("temp_low_count1") < prefs
                                        .getInt("temp_low_count2")) {
                                    if (temp <= prefs
                                            .getInt("is_water_temp_low")) {
                                        if (prefs
                                                .getInt("notify_control") == 0) {
                                            showWaterTempLowNotify();
                                            prefs.putInt("notify_control", 1);
                                        }
                                        prefs.putInt("temp_low_count2", temp);
                                    }
                                } else {
                                    prefs.putInt("temp_low_count2", temp);
                                    if (temp > prefs
                                            .getInt("is_water_temp_low")) {
                                        prefs.putInt("notify_control", 0);
                                    }
                                }
                            } else {
                                prefs.putInt("temp_low_count1", temp);
                                prefs.putInt("temp_low_count2", temp);
                            }
                        }
                        // 提醒方式
                        updateRemindChoices(status.remindOne, status.remindTwo, status.remindThree,
                                status.remindFour);
                    } else {
                        Log.i("MainActivity", "message.nextRemindWater" + status.nextRemindWater);
                        Log.i("MainActivity", "message.nextRemindWater" + status.customScreenSaver);
                        dropletFragment.showNextDrinkRemind(status.nextRemindWater);
                        prefs.putBoolean("is_disturb_choose", status.disturbOn);// S1S设备勿扰一个勾
                        prefs.putBoolean("is_cup_custom_ping_bao", status.customScreenSaver);
                    }
                    dropletFragment.updateDisturbIcon();
                    // 高低水位警报
                    prefs.putBoolean("heighSafe", status.heightSafe != 0);
                    // 提醒灯
                    prefs.putBoolean("lightScreen", status.lightScreen);
                    Log.i("MainActivity", "message.isLightScreen" + status.lightScreen);
                    // 显示设置
                    Log.i("MainActivity", "message.highTemperature" + status.highTemperature);
                    prefs.putInt("highTemperature", status.highTemperature);
                    // Only the lowest bit of the unit byte is tested. A 1 stores Celsius (0) and
                    // shows the rounded reading. Otherwise Fahrenheit (1) is shown as 32 + 1.8 ×
                    // reading, truncated without the 0.5 step: 25.3 gives 77.54, formatted "77.5",
                    // shown as 77.
                    if (((byte) status.temperatureUnit & 1) == 1) {// 温度单位
                        Log.i("MainActivity", "摄氏度");
                        prefs.putInt("unit_temperature_choose", 0);
                        dropletFragment
                                .setTemperature(
                                        (int) Double.parseDouble(String
                                                .format(Locale.US, "%.1f", nonNegativeDouble(btObject
                                                        .getDouble("Temperature")) + 0.5))
                                                + "", 0);
                    } else {
                        Log.i("MainActivity", "华氏度");
                        prefs.putInt("unit_temperature_choose", 1);
                        dropletFragment
                                .setTemperature(
                                        (int) Double.parseDouble(String
                                                .format(Locale.US,
                                                        "%.1f",
                                                        (32 + 1.8 * nonNegativeDouble(btObject.getDouble("Temperature"))))
                                        )
                                                + "", 1);
                    }
                    // Same low-bit test for weight: 1 stores unit 0, anything else stores 1; the
                    // progress bar update below uses this choice.
                    if (((byte) status.weightUnit & 1) == 1) {// 重量单位
                        prefs.putInt("unit_weight_choose", 0);
                    } else {
                        prefs.putInt("unit_weight_choose", 1);
                    }
                    // The reading is scaled by 1000 and clamped at 0: 0.125 shows as "125ppm".
                    dropletFragment.setPpmText(nonNegativeInt(((int) (btObject.getDouble("CurrentWaterQuanity") * 1000))) + "ppm");// 当前ppm
                }
                // 今日饮水
                int currentTodayDrink = nonNegativeInt(btObject
                        .getInt("TodayDrinkAmountOfWater")
                        + prefs.getInt("device_add_water"));
                // Today's total adds the locally kept device_add_water to the cup's count, clamped
                // at 0. The progress view changes only while the droplet page shows today, and the
                // stored today_water_drink and its time only move upward.
                if (dropletFragment.isNotToday() == false) {
                    dropletFragment.showProgress(currentTodayDrink);
                }
                if (currentTodayDrink > prefs.getInt("today_water_drink")) {
                    if (prefs.getInt("device_type") == 1) {
                        dropletFragment.showDropletGif();
                    }
                    prefs.putInt("today_water_drink", currentTodayDrink);
                    prefs.putLong("today_water_drink_time", new Date()
                            .getTime());
                }
                if (prefs.getInt("device_type") == 0 || prefs
                        .getInt("device_type") == 2) {
                    if (dropletFragment.isNotToday() == false) {
                        // With weight unit 0 the raw total goes to the ring; otherwise it is
                        // converted by CommonUtils.toScaledPercent and parsed back to a float. The
                        // helper is then asked to redraw.
                        if (prefs.getInt("unit_weight_choose") == 0) {
                            progressBars[0].setProgress(nonNegativeInt((btObject
                                    .getInt("TodayDrinkAmountOfWater")
                                    + prefs.getInt("device_add_water"))));
                        } else {
                            progressBars[0].setProgress((float) Double
                                    .parseDouble(CommonUtils
                                            .toScaledPercent(nonNegativeInt((btObject
                                                    .getInt("TodayDrinkAmountOfWater") + prefs
                                                    .getInt("device_add_water"))))));
                        }
                        for (int i = 0; i < 1; i++) {
                            dropletHelpers[i].requestDraw();
                        }
                    }
                }
                // 总重量
                prefs.putInt("watervolum", nonNegativeInt(btObject.getInt("WaterVolum")));
                dropletFragment.setRefreshing(false);
                /**
                 * false 滚动结束--用于刷新操作，刷新完成置为false
                 */
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private double nonNegativeDouble(double d) {
            return (d < 0 ? 0 : d);
        }

        private int nonNegativeInt(int num) {
            return (num < 0 ? 0 : num);
        }

        @Override
        protected void answerDrinkRecord(BleProtocol.DrinkRecord record) {
            if (isActivityDestroyed()) {
                return;
            }
            // 请求应答
            long currentTime = System.currentTimeMillis();
            // Answers arriving within 5 s of the last accepted one are ignored, so at most one
            // batch fetch starts per 5-second window.
            if (currentTime - lastRecordRequestTime > 5000) {
                lastRecordRequestTime = currentTime;
                Log.d(drinkLogTag, "--单条饮水记录--" + record.toString());
                Log.d(drinkLogTag, "--单条饮水记录--" + record.info);
                if (record.valid == false || record.time < 0) {
                    return;
                }
                // 获取应答，计算并创建“多条饮水记录”的获取请求
                int maxIndex = record.recordNum;
                Log.i("DrinkRecordMain", "recordNum = " + maxIndex);
                if (maxIndex > 8192 || maxIndex < 0) {// 最大取值8192
                    return;
                }

                // 上传饮水记录到后台
                DrinkRecordSync.syncRecordsToServer(MainActivity.this, messageHandler);
                // Works out which record numbers to fetch, from the stored drinkRecords_index (the
                // next number wanted) and the cup's newest number maxIndex, taking at most 50 per
                // round. Normally the fetch starts at the index: index 10 with maxIndex 30 gives
                // 21 records from 10. When the index is past maxIndex + 1, the newest records are
                // taken instead: maxIndex 100 starts at 51, and maxIndex 20 fetches all 21 from 0.
                // An index of maxIndex + 1 gives num 0 and nothing is requested.
                int recordIndex = prefs.getIntOrDefault("drinkRecords_index", 0);
                Log.i("DrinkRecordMain", "recordIndex = " + recordIndex);
                int num = 50;// 单次获取多条记录的最大条数
                int startNum;
                if (recordIndex > maxIndex + 1) {
                    if (maxIndex > num) {
                        startNum = maxIndex - num + 1;
                        // 如果maxIndex < num，startNum=0
                    } else {
                        startNum = 0;
                        num = maxIndex + 1;// 此时需要获取所有的maxIndex+1条记录
                    }
                } else {
                    num = maxIndex - recordIndex + 1;
                    if (num > 50) {
                        // 距上次获取超过50条，此次先获取50条，剩下的再refresh获取
                        num = 50;
                    }
                    startNum = recordIndex;
                }
                if (num <= 0 || startNum < 0) {
                    return;
                }
                Log.i("DrinkRecordMain", "---准备获取多条记录-- 起始编号:" + startNum + " 最新记录编号:"
                        + maxIndex + " 获取总数=" + num + "本地记录编号:" + recordIndex);
                if (bleHelper != null && bleHelper.isConnected()) {
                    // 每次最多请求6条，最后一次请求剩余的条数
                    int batchCount;
                    // The fetch is split into requests of 6. For 21 records from 10, batchCount is
                    // 4: three requests cover 10 to 27 and the last asks for the remaining 3 from
                    // 28, ending at 30. An exact multiple of 6 makes the last request a full 6.
                    if (num % 6 == 0) {
                        batchCount = num / 6;
                    } else {
                        batchCount = num / 6 + 1;
                    }
                    int remainder = num % 6;
                    for (int i = 0; i < batchCount - 1; i++) {
                        bleHelper.requestDrinkRecords(startNum, 6, prefs.getInt("device_type"));
                        startNum = startNum + 6;
                    }
                    int lastCount = remainder == 0 ? 6 : remainder;
                    bleHelper.requestDrinkRecords(startNum, lastCount, prefs.getInt("device_type"));
                }
            }
        }

        @Override
        protected void answerDrinkRecords(BleProtocol.DrinkRecordListMessage message) {
            if (isActivityDestroyed()) {
                return;
            }
            Log.i(drinkLogTag, "--多条饮水记录--" + message.toString());
            List<BleProtocol.DrinkRecord> records = message.records;
            if (records.size() < 1) {
                return;
            }
            if (logEnabled) {
                Log.d(drinkLogTag, "befor--index=" + prefs.getInt("drinkRecords_index"));
            }
            // 更新本地index
            DeviceInfoSync.setDrinkRecordsIndex(MainActivity.this, records.get(records.size() - 1).recordNum + 1);
            // The index was just set to the last record's number plus one, so the next
            // answerDrinkRecord continues after it. The records are then saved locally before the
            // upload is triggered.
            sideAdapter.refresh();
            if (logEnabled) {
                Log.d(drinkLogTag, "after--index=" + prefs.getInt("drinkRecords_index"));
            }
            DrinkRecordSync.saveRecordsToDb(MainActivity.this, records);
            DrinkRecordSync.syncRecordsToServer(MainActivity.this, messageHandler);

        }

        @Override
        protected void onSoftVersion(BleProtocol.SoftVersionMessage message) {
            super.onSoftVersion(message);
            Log.i("MainActivity",
                    "answerCupSoftVersion--获取软件版本成功--version="
                            + message.version);
            // A failed read stores a fixed fallback version string. In both cases checkUpdate then
            // decides whether to offer an update.
            if (message.isSuccess) {
                prefs.putString("heydoSoftVersion", message.version);
            } else {
                prefs.putString("heydoSoftVersion", "00000000001");
            }
            checkUpdate();
        }

        @Override
        protected void answerHardVersion(BleProtocol.HardVersionMessage message) {
            super.answerHardVersion(message);
            Log.i("MainActivity",
                    "answerHardVersion--获取硬件版本成功--version="
                            + message.version);
            // Dots are removed, so "1.2.3" is stored as "123".
            prefs.putString("heydoHardVersion",
                    message.version.replace(".", ""));
        }

        @Override
        protected void onConnected(boolean success) {
            super.onConnected(success);
            // Does nothing until bleHelper is set. On success it dismisses the connecting dialog,
            // reopens the gate, cancels the timeout and shows the connected state. It then
            // initialises the device for its type, sends the clock for types 1 and 2, queries
            // settings and starts polling.
            if (bleHelper != null) {
                if (success) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    connectDialogEnabled = true;
                    bleCallback.removeCallbacks(connectTimeoutTask);
                    dropletFragment.setConnectState(2);
                    updateConnectState(2);
                    bleHelper.initDevice(prefs.getInt("device_type"));
                    if (prefs.getInt("device_type") == 1
                            || prefs.getInt("device_type") == 2) {
                        // Sends local time in seconds, as epoch seconds plus the zone's raw
                        // offset; UTC+8 adds 28800. getRawOffset leaves out daylight saving.
                        int time = (int) (Calendar.getInstance()
                                .getTimeInMillis() / 1000 + TimeZone
                                .getDefault().getRawOffset() / 1000);
                        Log.i("MainActivity", "time = " + time);
                        Log.i("MainActivity",
                                "currentTime = " + System.currentTimeMillis());
                        bleHelper.syncTime(time);
                        bleHelper.finishTimeSync();
                    }
                    bleHelper.queryDeviceSettings(prefs.getInt("device_type"));
                    startRequestTimer();
                }
            }
        }

        @Override
        protected void onLinkChanged(boolean success) {
            super.onLinkChanged(success);
            if (isActivityDestroyed()) {
                return;
            }
            if (success) {
                // The helper is taken from the connector, the drawer is closed if shown, and the
                // command table is chosen from device_type: 0 and 1 map to themselves and any
                // other type to 2.
                bleHelper = bleConnector.getBleHelper();
                if (mainDragRoot.isShown()) {
                    mainDragRoot.close();
                }
                blueConnected = true;
                if (prefs.getInt("device_type") == 0) {
                    BleConstant.initCommandTable(0);
                } else if (prefs.getInt("device_type") == 1) {
                    BleConstant.initCommandTable(1);
                } else {
                    BleConstant.initCommandTable(2);
                }
            } else {
                // On link loss it clears the connected flag, reopens the gate, cancels the
                // timeout, dismisses the dialog and shows the disconnected state on the fragment
                // and the header.
                if (isActivityDestroyed()) {
                    return;
                }
                blueConnected = false;
                connectDialogEnabled = true;
                bleCallback.removeCallbacks(connectTimeoutTask);
                Log.i("MainActivity", "answerConnectionState---->");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dropletFragment.setConnectState(1);
                updateConnectState(1);
            }
        }

        @Override
        protected void answerConnectFailed() {
            super.answerConnectFailed();
            if (isActivityDestroyed()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dropletFragment.setConnectState(1);
            updateConnectState(1);
            // Types 0 and 2 get one failure message and other types another. Then the timeout is
            // cancelled, the gate reopened and any held helper disconnected.
            if (prefs.getInt("device_type") == 0
                    || prefs.getInt("device_type") == 2) {
                dialog.setDialogTitle(getString(R.string.test_detail_connect_fail2))
                        .setChooseVisible(true).show();
            } else {
                dialog.setDialogTitle(getString(R.string.test_detail_connect_fail)).setChooseVisible(true)
                        .show();
            }
            bleCallback.removeCallbacks(connectTimeoutTask);
            connectDialogEnabled = true;
            if (bleHelper != null) {
                bleHelper.disconnect();
            }
        }

        @Override
        protected void answerDrinkGoal(BleMessage message) {
            if (isActivityDestroyed()) {
                return;
            }
            Log.i(logTag, "获取每日饮水目标" + message.toString());
            Log.i(logTag, "获取每日饮水目标" + BleByteUtil.bytesToInt(message.data, false));
            // Type 0 values are divided by 10, so 20000 becomes 2000; other types are stored as
            // read. The stored goal is then posted and the fragment refreshed.
            if (prefs.getInt("device_type") == 0) {
                prefs.putInt("actDrinkGoal", BleByteUtil.bytesToInt(message.data,
                        false) / 10);
            } else {
                prefs.putInt("actDrinkGoal", BleByteUtil.bytesToInt(message.data,
                        false));
            }
            ApiRequests.postWaterGoal(
                    MainActivity.this,
                    prefs.getInt("actDrinkGoal"));// 更新设备目标
            dropletFragment.refresh();

        }

        @Override
        protected void onDeviceNotFound() {
            super.onDeviceNotFound();
            if (isActivityDestroyed()) {
                return;
            }
            // The connecting dialog is replaced by the not-found message, the helper disconnected,
            // the timeout cancelled and the gate reopened for the next attempt.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (bleHelper != null) {
                bleHelper.disconnect();
            }
            dialog.setDialogTitle(getString(R.string.test_detail_not_scan))
                    .setChooseVisible(true).setChooseVisible(true).show();
            bleCallback.removeCallbacks(connectTimeoutTask);
            connectDialogEnabled = true;
        }

        @Override
        protected void answerBleNotEnabled() {
            super.answerBleNotEnabled();
            if (isActivityDestroyed()) {
                return;
            }
            // The connecting dialog is closed, the timeout cancelled and the connect gate reopened.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            bleCallback.removeCallbacks(connectTimeoutTask);
            connectDialogEnabled = true;
            if (bleHelper != null) {
                bleHelper.disconnect();
            }
            dialog.setDialogTitle(getString(R.string.bleNotEnable))
                    .setChooseVisible(true).show();

        }
    };


    /**
     * deleteDevice uses this after clearing the bound device: it shows the disconnected style and
     * the stored name, and has the droplet fragment reload its name.
     */
    public void refreshConnectedCup() {
        updateConnectState(1);
        mainTxtCupName.setText(prefs.getString("device_name"));
        dropletFragment.refreshDeviceName();
    }

    /**
     * Reuses the shared dialog to report that the cup is already bound.
     */
    public void showAlreadyBoundDialog() {
        dialog.setDialogTitle(getString(R.string.new_dragLayout_already_bind))
                .setChooseVisible(true).show();
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    /**
     * Expects bleConnector to exist, so bindFragment or onStart must have run.
     */
    public void setBleAutoConnect(boolean autoConnect) {
        bleConnector.setAutoConnect(autoConnect);
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    public DragLayout getDragLayout() {
        return mainDragRoot;
    }

    public ExpandableDeviceAdapter getSideAdapter() {
        return sideAdapter;
    }

    /**
     * The text set here is compared with today's month-day in the date title's click listener.
     */
    public void setDateTitle(String date) {
        mainDateTitle.setText(date);
    }

    /**
     * Manual refresh. With a live link it runs the same two queries as the polling timer.
     * Otherwise it stops the refresh indicator, and it also shows the not-connected dialog when a
     * helper exists but the link is down.
     */
    public void requestDeviceData() {
        if (bleHelper != null) {
            if (blueConnected) {
                bleHelper.queryStatus(prefs.getInt("device_type"));
                bleHelper.queryLatestRecord(prefs.getInt("device_type"));
            } else {
                dropletFragment.setRefreshing(false);
                dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect))
                        .setChooseVisible(true).show();
            }
        } else {
            dropletFragment.setRefreshing(false);
        }
    }

    public void setDisturbMode(int mode) {
        if (bleHelper != null) {
            // Mode 1 turns do-not-disturb on and any other mode turns it off. Type 0 cups take a
            // window in minutes: 0 to 1439 covers the whole day (stored as 00:00 to 23:59), and
            // 65535, the 0xffff that answerStatus reads as no window, turns it off. Other types
            // get an on/off flag. Nothing is sent when no helper is held.
            if (mode == 1) {
                if (prefs.getInt("device_type") == 0) {
                    bleHelper.setCustomNoDisturb(3, 0, 1439, 65535, 65535);
                    prefs.putString("the_disturb_start_time", "00:00");
                    prefs.putString("the_disturb_end_time", "23:59");
                } else {
                    bleHelper.setDisturbMode(1, 0, 0, 8, 2);
                }
                dialog.setDialogTitle(getString(R.string.new_main_open_disturb)).setChooseVisible(true).show();

            } else {
                if (prefs.getInt("device_type") == 0) {
                    bleHelper.setCustomNoDisturb(3, 65535, 65535, 65535, 65535);
                    prefs.putString("the_disturb_start_time", "00:00");
                    prefs.putString("the_disturb_end_time", "00:00");
                } else {
                    bleHelper.setDisturbMode(0, 0, 0, 8, 2);
                }
                dialog.setDialogTitle(getString(R.string.new_main_close_disturb)).setChooseVisible(true).show();
            }
        }
    }

    /**
     * Clears the unread dot that NotifyReceiver shows for incoming messages.
     */
    public void hideMsgTip() {
        if (mainIvMsgTip.isShown()) {
            mainIvMsgTip.setVisibility(View.GONE);
        }
    }

    public void sendCupSettings(int setFlag) {
        if (bleHelper != null) {
            // Type 0 maps setFlag 0 to display value 255 and any other flag to 0. Other types send
            // setFlag with the stored temperature and weight units and the lightScreen flag as 0
            // or 1.
            if (prefs.getInt("device_type") == 0) {
                if (setFlag == 0) {
                    bleHelper.setDisplayMode(255, 0, 0, 0, 0);
                } else {
                    bleHelper.setDisplayMode(0, 0, 0, 0, 0);
                }
            } else {
                int isLightScreen = 0;
                if (prefs.getBoolean("lightScreen")) {
                    isLightScreen = 1;
                }
                bleHelper.setDisplayMode(setFlag,
                        prefs.getInt("unit_temperature_choose"),
                        prefs.getInt("unit_weight_choose"),
                        isLightScreen,
                        2);
            }
        }
    }
}
