/*
 * Checks the S1 reminder screen against a bound cup, which is closed after each test. Opening the
 * screen reads the cup's timers into the phone's a08 table. The normal row opens ActivityAssistSet
 * with type 0, which lists the timers with their time and switch state. The low-temperature switch
 * asks for a threshold, sends it to the cup in Celsius and mirrors it in preferences. Tapped
 * again, it clears the threshold to -1 on the cup and 0 in preferences, and it refuses a threshold
 * at or above the stored high temperature.
 */
package com.welnovik.heydo.activity.assist;

import static com.welnovik.heydo.bluetooth.TestCups.localSeconds;
import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogText;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The S1's reminder screen (Mine tab, device type 0): its timers and the low-temperature reminder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAssistS1Test {
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    private ActivityAssistS1 open() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // as the main screen stores it from the cup's status
        bound.prefs.putInt("highTemperature", bound.cup.getHighTemperature());
        return TestAccounts.open(ActivityAssistS1.class, null);
    }

    @Test
    public void openingReadsTheCupsTimersAndTheirTypeListsThem() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // Writes timer 1 at 07:30 local time straight to the cup before the screen opens, so the
        // screen must read it back.
        bound.helper().sendClockSetting(1, 1, 1, 1, 0, localSeconds(7, 30), 0);
        waitFor(() -> bound.cup.getTimer(1) != null);
        ActivityAssistS1 hub = TestAccounts.open(ActivityAssistS1.class, null);
        waitFor(() -> !hub.isProgressShowing());
        // The one timer read back is saved as one a08 row.
        assertEquals(1, DatabaseManager.getInstance(hub).query("a08", null, null, null, null).size());

        tap(hub.findViewById(R.id.assist_normal));
        Intent next = shadowOf(hub).getNextStartedActivity();
        // Type 0 is the normal reminder list; -1 would mean the extra is missing.
        assertEquals(0, next.getIntExtra("type", -1));
        ListView list = TestAccounts.open(ActivityAssistSet.class, next).findViewById(R.id.lvTime);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        // The row shows the timer's time and an "on" switch, both drawn from the a08 row saved
        // above.
        assertEquals("07:30", ((TextView) list.getChildAt(0).findViewById(R.id.TvTime)).getText().toString());
        assertEquals(R.drawable.dark_switch_on_3x,
                shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.IvSwitch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lowTemperatureReminderIsSetOnTheCupAndTurnedOff() throws Exception {
        ActivityAssistS1 hub = open();

        tap(hub.findViewById(R.id.timerIv));
        confirm("40");
        waitFor(() -> bound.cup.getTempLow() == 40);
        // The preference follows the cup, and the choose flag turns on with it.
        assertEquals(40, bound.prefs.getInt("is_water_temp_low"));
        assertTrue(bound.prefs.getBoolean("take_temp_choose"));

        tap(hub.findViewById(R.id.timerIv));
        waitFor(() -> bound.cup.getTempLow() == -1);
        // Turned off, the cup reports -1 while the preference resets to 0; both update
        // asynchronously, so both are polled.
        waitFor(() -> bound.prefs.getInt("is_water_temp_low") == 0);

        // turned on again with a new threshold, which is kept
        tap(hub.findViewById(R.id.timerIv));
        confirm("45");
        waitFor(() -> bound.cup.getTempLow() == 45);
        // Lets the cup's answer be handled before the preference is read.
        settle();
        assertEquals(45, bound.prefs.getInt("is_water_temp_low"));
    }

    @Test
    public void fahrenheitThresholdIsSentInCelsius() throws Exception {
        ActivityAssistS1 hub = open();
        bound.prefs.putInt("unit_temperature_choose", 1);

        tap(hub.findViewById(R.id.timerIv));
        confirm("104");
        // 104 °F is (104 - 32) * 5 / 9 = 40 °C.
        waitFor(() -> bound.cup.getTempLow() == 40);
    }

    @Test
    public void thresholdNotBelowTheHighTemperatureIsRefused() throws Exception {
        ActivityAssistS1 hub = open();

        tap(hub.findViewById(R.id.timerIv));
        // 60 is at or above the cup's high temperature that open stored, so the screen answers
        // with the distrub_temp_low message.
        confirm("60");
        assertEquals(bound.app.getString(R.string.distrub_temp_low), dialogText());
        // Runs pending work so that any command sent despite the refusal would reach the cup; the
        // cup still reports -1.
        settle();
        assertEquals(-1, bound.cup.getTempLow());
    }
}
