package com.welnovik.heydo.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * Test helper for the cup settings screens: the state the app is in when the Mine tab opens them.
 * The cup is bound (BleMac, device_type and heydoSoftVersion in CacheStore, as the bind flow leaves
 * them), the BleHelper service runs with its binder registered as the host would, and the main
 * screen's connection is up (command table loaded on link-up, MainActivity.blueConnected set).
 */
public final class BoundCup {
    public final Application app;
    public final VirtualCup cup;
    public final CacheStore prefs;
    private final ServiceController<BleHelper> service;
    private final BleConnector main = new BleConnector();
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private boolean ready;

    private BoundCup(String mac, final int deviceType) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CupRadio.reset();
        dropSingletons();
        cup = CupRadio.find(mac);
        prefs = CacheStore.getInstance(app);
        prefs.putString("BleMac", mac);
        prefs.putInt("device_type", deviceType);
        prefs.putString("heydoSoftVersion", cup.getFirmwareVersion());
        service = Robolectric.buildService(BleHelper.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleHelper.class),
                service.get().onBind(null));
        // the main screen's callback: loads the command table on link-up, as MainActivity does
        main.setAutoConnect(true);
        main.connect(app, new BleCallback() {
            @Override
            protected void onLinkChanged(boolean isLink) {
                if (isLink) {
                    BleConstant.initCommandTable(deviceType);
                }
            }

            @Override
            protected void onConnected(boolean success) {
                ready = success;
            }
        });
        waitFor(() -> ready);
        MainActivity.blueConnected = true;
    }

    /** The app's singletons keep the context of the test that made them. */
    private static void dropSingletons() throws Exception {
        for (String name : new String[]{"com.welnovik.heydo.data2.DatabaseManager:instance",
                "com.welnovik.heydo.tools.AccountManager:INSTANCE"}) {
            Field field = Class.forName(name.split(":")[0]).getDeclaredField(name.split(":")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** One of CupRadio's cups, bound and connected; deviceType 0 S1, 1 C1, 2 S1-S. */
    public static BoundCup connect(String mac, int deviceType) throws Exception {
        return new BoundCup(mac, deviceType);
    }

    /** The service the main screen holds, for putting the cup in a state before a screen opens. */
    public BleHelper helper() {
        return main.getBleHelper();
    }

    /** Closes the screens opened here, the link and the service; the cups go back to their first state. */
    public void close() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        MainActivity.blueConnected = false;
        service.destroy();
        CupRadio.reset();
        dropSingletons();
    }

    /** Starts a screen as its starter does (the intent's extras) and lets it bind to the service. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        Intent start = intent == null ? new Intent() : new Intent(intent);
        start.setClass(app, screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, start).setup();
        screens.add(controller);
        settle();
        return controller.get();
    }

    /** The user comes back to a screen that another one covered: it stops, then starts again. */
    public void returnTo(Activity screen) throws Exception {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
        settle();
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
        waitFor(() -> cup.getAlarms().length == alarms.length * 4);
    }

    /** Runs the main looper until the condition holds; the Bluetooth threads run meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Lets every command sent so far be answered and handled (for checks that nothing happened). */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the dialog shown last if it is a ViewDialogRegister and showing, else null. */
    public static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.titleTv);
        return title == null ? null : title.getText().toString();
    }

    /** The text of the dialog shown last, under its title. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentTv)).getText().toString();
    }

    /** Types into the input dialog shown last, if text is not null, and presses its confirm button. */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((TextView) dialog.findViewById(R.id.contentEt)).setText(text);
        }
        dialog.findViewById(R.id.certain).performClick();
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
