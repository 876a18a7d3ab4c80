/*
 * Checks the S1-S reminder screen against a bound cup, which is closed after each test. Opening
 * the screen reads the cup's alarms into the phone's a09 table and its low-temperature reminder
 * into preferences. The reminder switch asks for a threshold in a dialog, sends it to the cup in
 * Celsius, and turns the reminder off when tapped again. open stores the cup's high temperature in
 * preferences first, because the screen reads it from there.
 */
package com.welnovik.heydo.activity.assist;

import static com.welnovik.heydo.bluetooth.TestCups.localSeconds;
import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import cup.CupRadio;

/** The S1-S's reminder screen (Mine tab, device type 2): its alarms and the low-temperature reminder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAssistS1STest {
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    private ActivityAssistS1S open() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        // Stored before opening, because the screen reads the high temperature from preferences
        // rather than from the cup.
        bound.prefs.putInt("highTemperature", bound.cup.getHighTemperature());
        ActivityAssistS1S hub = TestAccounts.open(ActivityAssistS1S.class, null);
        waitFor(() -> !hub.isProgressShowing());
        return hub;
    }

    @Test
    public void openingReadsTheCupsAlarmsAndLowTemperatureReminder() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        bound.putAlarms(new int[]{1, 5, 7, 30});
        // The threshold is sent as an offset from 36: 45 - 36 = 9, which the cup reports back as
        // 45.
        bound.helper().setWaterTempLow(1, 45 - 36, 2);
        waitFor(() -> bound.cup.getTempLow() == 45);
        // Emptying a09 means the single row asserted below can only come from the read.
        DatabaseManager.getInstance(bound.app).delete("a09", null, null);
        ActivityAssistS1S hub = TestAccounts.open(ActivityAssistS1S.class, null);

        waitFor(() -> !hub.isProgressShowing());
        List<HashMap<String, String>> alarms = DatabaseManager.getInstance(hub).query("a09", null, null, null, null);
        assertEquals(1, alarms.size());
        // a0904 holds the alarm's second value, 5, and a0912 holds its time as local seconds for
        // 07:30.
        assertEquals("5", alarms.get(0).get("a0904"));
        assertEquals(localSeconds(7, 30), Integer.parseInt(alarms.get(0).get("a0912")));
        assertTrue(bound.prefs.getBoolean("take_temp_choose"));
        assertEquals(45, bound.prefs.getInt("is_water_temp_low"));
    }

    @Test
    public void lowTemperatureReminderIsSetOnTheCupAndTurnedOff() throws Exception {
        ActivityAssistS1S hub = open();

        tap(hub.findViewById(R.id.timerIv));
        // confirm types the text into the open dialog and accepts it.
        confirm("45");
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        assertEquals(45, bound.cup.getTempLow());

        tap(hub.findViewById(R.id.timerIv));
        // The cup reports -1 when the reminder is off.
        waitFor(() -> bound.cup.getTempLow() == -1);

        // turned on again: the cup's answer keeps the new threshold
        settle();
        // Dismisses the dialog still showing before the switch is tapped again.
        confirm(null);
        tap(hub.findViewById(R.id.timerIv));
        confirm("50");
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        // The preference holds the new 50, not the earlier 45.
        assertEquals(50, bound.prefs.getInt("is_water_temp_low"));
    }

    @Test
    public void fahrenheitThresholdIsSentInCelsius() throws Exception {
        ActivityAssistS1S hub = open();
        // A value of 1 selects Fahrenheit.
        bound.prefs.putInt("unit_temperature_choose", 1);

        tap(hub.findViewById(R.id.timerIv));
        confirm("113");
        // 113 °F is (113 - 32) * 5 / 9 = 45 °C.
        waitFor(() -> bound.cup.getTempLow() == 45);
    }
}
