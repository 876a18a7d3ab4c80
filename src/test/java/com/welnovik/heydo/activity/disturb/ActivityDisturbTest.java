/*
 * Checks the three do-not-disturb screens against a bound cup, which is closed after each test.
 * The C1 and S1-S screens are a switch plus a save button; the S1 screen adds start and end time
 * fields set through TimePickerDialogs. Saving sends the setting to the cup and shows the
 * setSuccess dialog. It also stores the switch state and, on the S1, both times as HH:mm in
 * preferences. An S1 window that ends before it starts is refused with a dialog and leaves the cup
 * and the switch preference off.
 */
package com.welnovik.heydo.activity.disturb;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cup.CupRadio;

/** The do-not-disturb screens the Mine tab opens: C1 and S1-S a switch, S1 a time window. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDisturbTest {
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    private void waitForSuccess() throws Exception {
        // The success dialog appears only after the cup answers, so its title is polled.
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
    }

    /** Taps a time field and sets the time in the picker it opens. */
    private static void pickTime(ActivityDisturbS1 screen, int field, int hour, int minute) {
        tap(screen.findViewById(field));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the hour and minute, then presses OK so the picker's listener writes the field.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private ActivityDisturbS1 s1WithWindow(int startHour, int endHour) throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        ActivityDisturbS1 screen = TestAccounts.open(ActivityDisturbS1.class, null);
        // Turns the switch on before the times are picked and saved.
        tap(screen.findViewById(R.id.iv_disturb_switch));
        pickTime(screen, R.id.et_custom_time1, startHour, 0);
        // In s1WithWindow the start time is on minute 0 and the end time on minute 30.
        pickTime(screen, R.id.et_custom_time2, endHour, 30);
        tap(screen.findViewById(R.id.base_title_right_btn));
        return screen;
    }

    @Test
    public void c1SwitchTurnsDoNotDisturbOnAndConfirmingCloses() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_C1, 1);
        ActivityDisturbC1 screen = TestAccounts.open(ActivityDisturbC1.class, null);

        tap(screen.findViewById(R.id.iv_disturb_switch));
        tap(screen.findViewById(R.id.base_title_right_btn));
        waitForSuccess();
        assertTrue(bound.cup.isDisturbOn());
        assertTrue(bound.prefs.getBoolean("is_disturb_choose"));
        // Dismissing the success dialog finishes the C1 screen.
        confirm(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void s1WindowIsSetOnTheCup() throws Exception {
        s1WithWindow(22, 23);

        waitForSuccess();
        // The cup keeps minutes from midnight: 22*60 = 1320 and 23*60+30 = 1410.
        assertArrayEquals(new int[]{22 * 60, 23 * 60 + 30}, bound.cup.getDisturbTimes());
        assertEquals("22:00", bound.prefs.getString("the_disturb_start_time"));
        assertEquals("23:30", bound.prefs.getString("the_disturb_end_time"));
    }

    @Test
    public void s1WindowEndingBeforeItStartsIsRefused() throws Exception {
        // 23:00 to 06:30 ends before it starts, so the screen refuses it.
        s1WithWindow(23, 6);

        assertEquals(bound.app.getString(R.string.new_disturb_remind), dialogTitle());
        // Runs pending work so that any command sent anyway would reach the cup.
        settle();
        assertFalse(bound.cup.isDisturbOn());
        assertFalse(bound.prefs.getBoolean("is_disturb_choose"));
    }

    @Test
    public void s1SwitchedOffClearsTheWindow() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // A window from minute 60 to minute 120, that is 01:00 to 02:00, matching the preferences
        // stored below.
        bound.helper().setCustomNoDisturb(1, 60, 120, 65535, 65535);
        waitFor(() -> bound.cup.isDisturbOn());
        // as the main screen stores them from the cup's status
        bound.prefs.putBoolean("is_disturb_choose", true);
        bound.prefs.putString("the_disturb_start_time", "01:00");
        bound.prefs.putString("the_disturb_end_time", "02:00");
        ActivityDisturbS1 screen = TestAccounts.open(ActivityDisturbS1.class, null);
        // The screen fills its time fields from the preferences.
        assertEquals("01:00", ((TextView) screen.findViewById(R.id.et_custom_time1)).getText().toString());

        tap(screen.findViewById(R.id.iv_disturb_switch));
        tap(screen.findViewById(R.id.base_title_right_btn));
        waitForSuccess();
        assertFalse(bound.cup.isDisturbOn());
        // Switching off resets the stored end time to 00:00.
        assertEquals("00:00", bound.prefs.getString("the_disturb_end_time"));
    }

    @Test
    public void s1sSwitchTurnsDoNotDisturbOn() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        ActivityDisturbS1S screen = TestAccounts.open(ActivityDisturbS1S.class, null);

        tap(screen.findViewById(R.id.iv_disturb_switch));
        tap(screen.findViewById(R.id.base_title_right_btn));
        waitForSuccess();
        assertTrue(bound.cup.isDisturbOn());
        assertTrue(bound.prefs.getBoolean("is_disturb_choose"));
    }
}
