package com.welnovik.heydo.bluetooth;

import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * Test helper for the phone's Bluetooth side and the cups: Bluetooth and location on, CupRadio's
 * cups in their first state, the BleHelper service built with its binder registered as the host
 * would; a cup bound as the bind flow (ActivityCupSetting) leaves it, and connected by the main
 * screen, or as the main screen connects it for the settings screens the Mine tab opens.
 */
public final class TestCups {
    /** The name a cup bound here has unless the test names it. */
    public static final String CUP_NAME = "My cup";
    public final Application app = RuntimeEnvironment.getApplication();
    public final CacheStore prefs = CacheStore.getInstance(app);
    /** The cup bound last; null until bindCup. */
    public VirtualCup cup;
    private final ServiceController<BleHelper> service;
    private final BleConnector mainScreenConnection = new BleConnector();
    private boolean ready;

    /** Bluetooth and location on, the cups in their first state, the BleHelper service running. */
    public TestCups() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CupRadio.reset();
        service = Robolectric.buildService(BleHelper.class).create();
        Intent bind = new Intent(app, BleHelper.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                service.get().onBind(null));
    }

    /**
     * The state the app is in when the Mine tab opens a cup's settings screen: one of CupRadio's
     * cups bound (deviceType 0 S1, 1 C1, 2 S1-S) and the main screen's connection up (command
     * table loaded on link-up, MainActivity.blueConnected set).
     */
    public static TestCups connect(String mac, final int deviceType) throws Exception {
        TestAccounts.resetStatics();
        TestCups cups = new TestCups();
        cups.bindCup(mac, deviceType, CUP_NAME);
        cups.mainScreenConnection.setAutoConnect(true);
        cups.mainScreenConnection.connect(cups.app, new BleCallback() {
            @Override
            protected void onLinkChanged(boolean isLink) {
                if (isLink) {
                    BleConstant.initCommandTable(deviceType);
                }
            }

            @Override
            protected void onConnected(boolean success) {
                cups.ready = success;
            }
        });
        waitFor("the cup's link", () -> cups.ready);
        MainActivity.blueConnected = true;
        return cups;
    }

    /** The service the main screen's connection holds, for putting the cup in a state before a screen opens. */
    public BleHelper helper() {
        return mainScreenConnection.getBleHelper();
    }

    /** Closes the screens opened and the service; the cups go back to their first state. */
    public void close() {
        TestAccounts.closeScreens();
        MainActivity.blueConnected = false;
        service.destroy();
        CupRadio.reset();
        TestAccounts.resetStatics();
    }

    /**
     * The cup as ActivityCupSetting.saveSyncResult and DeviceInfoSync.addDevice leave it, in the
     * first group, with the firmware version the sync read.
     */
    public void bindCup(String mac, int type, String cupName) throws Exception {
        String group = app.getString(R.string.new_group_1);
        cup = CupRadio.find(mac);
        prefs.putBoolean("is_syschronization", true);
        prefs.putString("BleMac", mac);
        prefs.putInt("device_type", type);
        prefs.putString("device_name", cupName);
        prefs.putString("device_group", group);
        prefs.putString("heydoSoftVersion", cup.getFirmwareVersion());
        prefs.putInt("drinkRecords_index", 0);
        prefs.putInt("device_add_water", 0);
        prefs.putInt("today_water_drink", 0);
        prefs.putInt("actDrinkGoal", 2000);
        prefs.putString("device_all", new JSONArray().put(new JSONObject()
                .put("device_group", group).put("device_name", cupName)
                .put("BleMac", mac).put("device_type", type)
                .put("drinkRecords_index", 0).put("device_add_water", 0)).toString());
    }

    /** MainActivity started as the start screen starts it. */
    public ActivityController<MainActivity> startMain() throws Exception {
        return TestAccounts.start(new Intent(app, MainActivity.class));
    }

    /**
     * MainActivity started as the start screen starts it, once its cup link is up and the
     * dashboard's questions for the bound cup are answered (a late answer chooses that cup again).
     */
    public ActivityController<MainActivity> startMainConnected() throws Exception {
        ActivityController<MainActivity> main = startMain();
        waitFor("the cup link", () -> MainActivity.blueConnected);
        TestAccounts.settleRequests();
        return main;
    }

    /** The main screen with this cup bound (CUP_NAME) and connected, showing the Mine tab. */
    public MainActivity openMine(String mac, int type) throws Exception {
        bindCup(mac, type, CUP_NAME);
        MainActivity main = startMainConnected().get();
        main.findViewById(R.id.chat_relaLa).performClick();
        settle();
        return main;
    }

    /** Today's hour:minute in the app's reminder time: epoch seconds plus the raw zone offset. */
    public static int localSeconds(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000);
    }

    /**
     * Puts alarms on a C1 or S1-S cup, as the reminder screens push them: one a09 row each
     * ({clockNo, type, hour, minute}; type 4 normal, 5 pills, 6 slimming, 0 for a C1), every day.
     */
    public void putAlarms(int[]... alarms) throws Exception {
        for (int[] alarm : alarms) {
            ContentValues values = new ContentValues();
            values.put("a0901", alarm[0]);
            values.put("a0902", 1);
            values.put("a0903", 2);
            values.put("a0904", alarm[1]);
            values.put("a0912", localSeconds(alarm[2], alarm[3]));
            DatabaseManager.getInstance(app).insert("a09", values);
        }
        helper().syncAlarms(app, prefs.getInt("device_type"));
        waitFor("the alarms on the cup", () -> cup.getAlarms().length == alarms.length * 4);
    }

    /** Drags a wheel up, slowly, until the item is in the middle, and lets it settle there. */
    public static void scrollWheelTo(WheelView wheel, int item) {
        if (wheel.getCurrentItem() == item) {
            return;
        }
        long time = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() - 1f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // one stroke, on past the top if need be: lifting and touching again could count as a tap
        while (wheel.getCurrentItem() != item) {
            time += 200;
            y -= 4;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        time += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A finger drags the slider's thumb to the value and lifts. */
    public static void slide(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(value);
        finger.onStopTrackingTouch(bar);
    }

    /** Clicks a view as a finger does. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
