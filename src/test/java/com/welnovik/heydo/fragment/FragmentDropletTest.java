/*
 * Exercises the dashboard tab of MainActivity with a logged-in account and the Bluetooth helpers
 * from TestAccounts and TestCups. Tests that need a link bind a cup through TestCups.bindCup and
 * start the main screen connected; the others start it with no cup. Each check taps a dashboard
 * view, then reads its texts, the started Intent, a dialog, MainActivity.blueConnected, prefs, the
 * a10 table or the server's data, waiting where the answer comes back asynchronously. tearDown
 * stops the account between tests.
 */
package com.welnovik.heydo.fragment;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAddWater;
import com.welnovik.heydo.activity.ActivityNewDevice;
import com.welnovik.heydo.calendar.DayGridAdapter;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import cup.CupRadio;

/**
 * The dashboard tab of the main screen: the week strip and totals from the server, the connect
 * row, adding water by hand and adding a cup.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDropletTest {
    private TestAccounts account;
    private TestCups cups;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        // startBluetooth returns the TestCups that binds cups and starts the main screen, and the
        // logged-in account serves the server calls.
        cups = account.startBluetooth();
    }

    @After
    public void tearDown() {
        account.stop();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private String[] weekShown() {
        // The week strip is the flipper's first child, and it must be shown with one cell per day.
        GridView week = (GridView) ((ViewFlipper) main.get().findViewById(R.id.flipper1)).getChildAt(0);
        assertEquals(View.VISIBLE, week.getVisibility());
        assertEquals(7, week.getChildCount());
        // The adapter's days let a test compare two strips without reading any cell views.
        return ((DayGridAdapter) week.getAdapter()).getDays();
    }

    @Test
    public void previousDayShowsWhatWasDrunkThen() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The 450 ml at noon yesterday exists only on the server, so the amount shown must come
        // from there.
        account.uploadDrink(account.name, yesterday.atTime(12, 0), 450);
        main = cups.startMain();
        String[] thisWeek = weekShown();

        View left = main.get().findViewById(R.id.droplet_img_left);
        left.performClick();
        // One tap on the left arrow moves to yesterday, and the amount arrives asynchronously,
        // hence the wait.
        waitFor("yesterday's amount", () -> "450".equals(text(R.id.droplet_txt_water_progress)));
        // The title is month.day without padding; for example, the 5th of March gives 3.5.
        assertEquals(yesterday.getMonthValue() + "." + yesterday.getDayOfMonth(), text(R.id.main_date_title));
        waitFor("the totals", () -> "450ml".equals(text(R.id.droplet_drink_water)));
        assertEquals("1" + account.app.getString(R.string.new_main_day), text(R.id.droplet_cup_use_times));

        // a week before yesterday, then the date title goes back to today, and on to this week's end
        for (int i = 0; i < 7; i++) {
            left.performClick();
        }
        // After eight taps back in total, tapping the title must return to today.
        main.get().findViewById(R.id.main_date_title).performClick();
        assertEquals(account.app.getString(R.string.new_main_today), text(R.id.main_date_title));
        for (int i = 0; i < 7; i++) {
            main.get().findViewById(R.id.droplet_img_right).performClick();
        }
        // Idling lets the flipper finish its changes, after which the strip must list the same
        // days as at the start.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(thisWeek, weekShown());
    }

    @Test
    public void connectRowDropsAndRestoresTheLink() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // startMainConnected returns once MainActivity.blueConnected is true and the dashboard's
        // requests have settled.
        main = cups.startMainConnected();

        // With the link up, tapping the connect row disconnects and a second tap reconnects; the
        // label follows each state.
        main.get().findViewById(R.id.droplet_ble_rl).performClick();
        waitFor("the link to drop", () -> !MainActivity.blueConnected);
        assertEquals(account.app.getString(R.string.new_main_no_connect), text(R.id.droplet_txt_connect));
        main.get().findViewById(R.id.droplet_ble_rl).performClick();
        waitFor("the link", () -> MainActivity.blueConnected);
        assertEquals(account.app.getString(R.string.new_main_connect), text(R.id.droplet_txt_connect));
    }

    @Test
    public void connectWithLocationOffAsksForTheSetting() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        main = cups.startMainConnected();
        main.get().findViewById(R.id.droplet_ble_rl).performClick();
        waitFor("the link to drop", () -> !MainActivity.blueConnected);
        // Location is turned off only after the link is down, so the next tap attempts a new
        // connection with the GPS provider disabled.
        shadowOf((LocationManager) account.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        main.get().findViewById(R.id.droplet_ble_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(account.app.getString(R.string.new_main_gpsNotifyMsg), shadowOf(dialog).getMessage().toString());
        // The positive button opens the system location settings for a result, and no connection
        // is made meanwhile.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main.get()).getNextStartedActivityForResult().intent.getAction());
        assertFalse(MainActivity.blueConnected);
    }

    @Test
    public void waterAddedByHandIsRecordedAndCounted() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        main = cups.startMainConnected();
        // 600 is the amount shown from the cup's status at start, so the 300 added by hand must
        // lead to 600 + 300 = 900.
        waitFor("the status", () -> "600".equals(text(R.id.droplet_txt_water_progress)));

        main.get().findViewById(R.id.droplet_img_add_water).performClick();
        // The add screen is started for a result, so it is built from that same Intent and its
        // result is handed back through receiveResult.
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<ActivityAddWater> add = Robolectric.buildActivity(ActivityAddWater.class, request).setup();
        add.get().findViewById(R.id.add_water_ll_300).performClick();
        add.get().findViewById(R.id.add_water_btn).performClick();
        assertTrue(add.get().isFinishing());
        shadowOf(main.get()).receiveResult(request, shadowOf(add.get()).getResultCode(),
                shadowOf(add.get()).getResultIntent());

        // The hand entry is stored as an a10 record of type 16 with 300 ml; the wait ends once
        // that record has re_updated set to 1.
        waitFor("the uploaded record", () -> !rows("a10", "record_type=16 and drink_water=300 and re_updated=1").isEmpty());
        assertEquals(300, account.prefs.getInt("device_add_water"));
        waitFor("the server's total", () -> account.serverToday().getJSONArray("water_log")
                .getJSONObject(0).getInt("yinshuiliang") == 900);
        // Once the server's today log totals 900, requestDeviceData is called so the shown amount
        // catches up.
        main.get().requestDeviceData();
        waitFor("today's amount", () -> "900".equals(text(R.id.droplet_txt_water_progress)));
    }

    @Test
    public void addingWaterNeedsTheCup() throws Exception {
        main = cups.startMain();
        // With no cup bound, the tap shows the not-connected dialog and starts no screen.
        main.get().findViewById(R.id.droplet_img_add_water).performClick();
        assertNotNull(dialogWithTitle(R.string.str_error_bluetooth_notconnect));
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    @Test
    public void withoutACupTheAddRowOpensTheModelChoice() throws Exception {
        main = cups.startMain();
        View addRow = main.get().findViewById(R.id.droplet_rl_add_device);
        assertEquals(View.VISIBLE, addRow.getVisibility());
        // Without a cup, the add row is shown in place of the connect row.
        assertEquals(View.GONE, main.get().findViewById(R.id.droplet_rl_connect).getVisibility());

        addRow.performClick();
        assertEquals(ActivityNewDevice.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("MainActivity", account.prefs.getString("intent_to_activity"));
    }
}
