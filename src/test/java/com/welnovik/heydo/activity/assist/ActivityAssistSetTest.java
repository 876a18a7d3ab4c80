/*
 * Exercises the per-type reminder list and its time editor against a bound cup, which is closed
 * after each test. A test opens the list, taps add or a row's edit area, and then opens the editor
 * from the intent the list started, because Robolectric only records started activities. The
 * editor's wheels, frequency dialog and save button write the reminder to the cup and finish the
 * editor. On the S1 the cup keeps numbered timers (getTimer) whose fields the tests read by index;
 * on the S1-S it keeps a flat byte array of four-byte alarms. Lists that must show existing
 * reminders are opened after the S1 reminder screen has read the cup into the a08 table.
 */
package com.welnovik.heydo.activity.assist;

import static com.welnovik.heydo.bluetooth.TestCups.localSeconds;
import static com.welnovik.heydo.bluetooth.TestCups.scrollWheelTo;
import static com.welnovik.heydo.bluetooth.TestCups.slide;
import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.returnTo;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAssist;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.view.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cup.CupRadio;

/**
 * A reminder list of one type (opened from the S1 or S1-S reminder screen) and its editor: adding,
 * changing and removing reminders, and their switches; and the old reminder screen's choice of type.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAssistSetTest {
    /**
     * Null until a test connects; tearDown closes it only if it is set.
     */
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    /** The list of normal reminders, as the reminder screen opens it. */
    private ActivityAssistSet openList(String mac, int deviceType) throws Exception {
        // Keeps a cup that a test has already connected and seeded, so openList can be called
        // after putAlarms.
        if (bound == null) {
            bound = TestCups.connect(mac, deviceType);
        }
        // Type 0 selects the normal reminders, the same value the reminder screen's row passes.
        return TestAccounts.open(ActivityAssistSet.class, new Intent().putExtra("type", 0));
    }

    /** An S1 with timer 1 at 07:30 every day, read into the phone as its reminder screen does. */
    private ActivityAssistSet openS1ListWithTimer() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // Puts timer 1 on the cup and waits for it before the hub reads, so the read finds it.
        bound.helper().sendClockSetting(1, 1, 1, 1, 0, localSeconds(7, 30), 0);
        waitFor(() -> bound.cup.getTimer(1) != null);
        // The hub's read stores the timer in a08, which is where the list gets its rows.
        ActivityAssistS1 hub = TestAccounts.open(ActivityAssistS1.class, null);
        waitFor(() -> !hub.isProgressShowing());
        return openList(CupRadio.MAC_S1, 0);
    }

    /** Opens the editor the way the screen just tapped starts it. */
    private ActivityAssistSetTime editor(Activity from) throws Exception {
        // Takes the last recorded started activity and opens it with its extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        return TestAccounts.open(ActivityAssistSetTime.class, next);
    }

    private static void setTime(ActivityAssistSetTime editor, int hour, int minute) {
        // Scrolls the hour wheel and then the minute wheel to the given values.
        scrollWheelTo((WheelView) editor.findViewById(R.id.hour), hour);
        scrollWheelTo((WheelView) editor.findViewById(R.id.mins), minute);
    }

    /** Taps the frequency row, then the row of the dialog with that id. */
    private static void chooseFrequency(ActivityAssistSetTime editor, int row) {
        tap(editor.findViewById(R.id.frequencyRl));
        // The frequency dialog is the most recently shown dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(row));
    }

    /** A view of the list's first row. */
    private static View row(ActivityAssistSet list, int id) {
        ListView rows = list.findViewById(R.id.lvTime);
        // Without populateItems the ListView has no child views, and getChildAt(0) would return
        // null.
        shadowOf(rows).populateItems();
        return rows.getChildAt(0).findViewById(id);
    }

    @Test
    public void addedReminderIsWrittenToTheCupAndListed() throws Exception {
        ActivityAssistSet list = openList(CupRadio.MAC_S1, 0);
        tap(list.findViewById(R.id.base_title_right_btn));
        ActivityAssistSetTime editor = editor(list);

        setTime(editor, 7, 30);
        // Choosing "once" must set the label to diaFrequencyTime.
        chooseFrequency(editor, R.id.frequency_once_rl);
        assertEquals(bound.app.getString(R.string.diaFrequencyTime),
                ((TextView) editor.findViewById(R.id.frequencyTv)).getText().toString());
        tap(editor.findViewById(R.id.base_title_right_btn));
        waitFor(() -> bound.cup.getTimer(1) != null);
        // Timer 1 has its second field 0 for "once", its third field 1 for "on", and its time as
        // local seconds for 07:30.
        assertArrayEquals(new int[]{1, 0, 1, 0, localSeconds(7, 30), 0}, bound.cup.getTimer(1));
        assertTrue(editor.isFinishing());

        // Brings the list back to the foreground so it reloads and shows the new row.
        returnTo(list);
        assertEquals("07:30", ((TextView) row(list, R.id.TvTime)).getText().toString());
    }

    @Test
    public void editedReminderKeepsItsTimeAndTakesTheNewFrequency() throws Exception {
        ActivityAssistSet list = openS1ListWithTimer();
        tap(row(list, R.id.llEdit));
        ActivityAssistSetTime editor = editor(list);
        // The editor starts from the stored timer, which is daily as openS1ListWithTimer wrote it.
        assertEquals(bound.app.getString(R.string.diaFrequencyDay),
                ((TextView) editor.findViewById(R.id.frequencyTv)).getText().toString());

        chooseFrequency(editor, R.id.frequency_once_rl);
        tap(editor.findViewById(R.id.base_title_right_btn));
        // The frequency field drops to 0 for "once" while the time field stays at 07:30.
        waitFor(() -> bound.cup.getTimer(1)[1] == 0);
        assertEquals(localSeconds(7, 30), bound.cup.getTimer(1)[4]);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void reminderAtTheTimeOfAnotherIsRefused() throws Exception {
        ActivityAssistSet list = openS1ListWithTimer();
        tap(list.findViewById(R.id.base_title_right_btn));
        Intent next = shadowOf(list).getNextStartedActivity();
        // Timer 1 is taken, so add offers clock number 2; 0 would mean the extra is absent.
        assertEquals(2, next.getIntExtra("clockNo", 0));
        ActivityAssistSetTime editor = TestAccounts.open(ActivityAssistSetTime.class, next);

        setTime(editor, 7, 30);
        tap(editor.findViewById(R.id.base_title_right_btn));
        // The time matches timer 1, so the diaRepeatsetting dialog shows and the editor stays
        // open.
        assertEquals(bound.app.getString(R.string.diaRepeatsetting), dialogTitle());
        assertFalse(editor.isFinishing());
        // Lets queued commands run so that any write to timer 2 would land; none does.
        settle();
        assertNull(bound.cup.getTimer(2));
    }

    @Test
    public void removedReminderIsClearedOnTheCup() throws Exception {
        ActivityAssistSet list = openS1ListWithTimer();
        tap(row(list, R.id.llEdit));
        ActivityAssistSetTime editor = editor(list);

        tap(editor.findViewById(R.id.removeRl));
        // Removing the reminder switches the timer off on the cup (third field 0) and deletes its
        // a08 row.
        waitFor(() -> bound.cup.getTimer(1)[2] == 0);
        assertTrue(DatabaseManager.getInstance(editor).query("a08", null, null, null, null).isEmpty());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void rowSwitchTurnsOneTimerOffOnTheCup() throws Exception {
        ActivityAssistSet list = openS1ListWithTimer();

        tap(row(list, R.id.IvSwitch));
        waitFor(() -> bound.cup.getTimer(1)[2] == 0);
        // Compares only the time of day, modulo 86400 seconds, so a different day part in the
        // resent time does not matter.
        assertEquals(localSeconds(7, 30) % 86400, bound.cup.getTimer(1)[4] % 86400);
    }

    @Test
    public void s1SlimmingDrinkAmountIsWrittenToItsTimers() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // Fifth argument 3 and last argument 50 make a timer with a drink amount of 50, which is
        // opened below as list type 1.
        bound.helper().sendClockSetting(1, 1, 1, 1, 3, localSeconds(7, 30), 50);
        waitFor(() -> bound.cup.getTimer(1) != null);
        ActivityAssistS1 hub = TestAccounts.open(ActivityAssistS1.class, null);
        waitFor(() -> !hub.isProgressShowing());
        ActivityAssistSet list = TestAccounts.open(ActivityAssistSet.class, new Intent().putExtra("type", 1));

        // Sliding the bar rewrites the timer's sixth field and the oneDrinkValue preference.
        slide((SeekBar) list.findViewById(R.id.waterValue), 80);
        waitFor(() -> bound.cup.getTimer(1)[5] == 80);
        assertEquals(80, bound.prefs.getInt("oneDrinkValue"));

        tap(list.findViewById(R.id.timerIv));
        // Switching this type off clears the timer's on field but keeps the amount.
        waitFor(() -> bound.cup.getTimer(1)[2] == 0);
        assertEquals(80, bound.cup.getTimer(1)[5]);
    }

    @Test
    public void s1sWorkdayReminderIsPushedWithItsWeekdays() throws Exception {
        ActivityAssistSet list = openList(CupRadio.MAC_S1S, 2);
        tap(list.findViewById(R.id.base_title_right_btn));
        ActivityAssistSetTime editor = editor(list);

        setTime(editor, 7, 30);
        chooseFrequency(editor, R.id.frequency_workday_rl);
        tap(editor.findViewById(R.id.base_title_right_btn));
        // On the S1-S, four bytes make one alarm.
        waitFor(() -> bound.cup.getAlarms().length == 4);
        // on, workday mode, normal reminder; Monday to Friday; 07:30
        assertArrayEquals(new byte[]{(byte) 0xE4, 0x3E, 7, 30}, bound.cup.getAlarms());
    }

    @Test
    public void s1sReminderAtTheTimeOfAnotherIsRefused() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        // One alarm at 07:30 is already on the cup before the list opens.
        bound.putAlarms(new int[]{1, 5, 7, 30});
        ActivityAssistSet list = openList(CupRadio.MAC_S1S, 2);
        tap(list.findViewById(R.id.base_title_right_btn));
        ActivityAssistSetTime editor = editor(list);

        setTime(editor, 7, 30);
        tap(editor.findViewById(R.id.base_title_right_btn));
        assertEquals(bound.app.getString(R.string.diaRepeatsetting), dialogTitle());
        settle();
        // Still one alarm, so the duplicate was not sent.
        assertEquals(4, bound.cup.getAlarms().length);
    }

    @Test
    public void s1sSwitchTurnsTheRemindersOfItsTypeOff() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        // Two alarms of four bytes each: the first starts at index 0, the second at index 4.
        bound.putAlarms(new int[]{1, 4, 7, 30}, new int[]{2, 5, 9, 0});
        ActivityAssistSet list = openList(CupRadio.MAC_S1S, 2);

        tap(list.findViewById(R.id.timerIv));
        // The switch clears the top bit of the first alarm's first byte and leaves the second
        // alarm's top bit set, so only one of the two is switched off.
        waitFor(() -> (bound.cup.getAlarms()[0] & 0x80) == 0);
        assertEquals(0x80, bound.cup.getAlarms()[4] & 0x80);
        // The default is true, so the assertion fails unless the switch stored false.
        assertFalse(bound.prefs.getBooleanOrDefault("normalTipState", true));
    }

    @Test
    public void oldReminderScreenOpensTheListOfTheTypeTapped() throws Exception {
        // An unconnected TestCups, so tearDown still has one to close.
        bound = new TestCups();
        Activity hub = TestAccounts.open(ActivityAssist.class, null);
        tap(hub.findViewById(R.id.takePills));
        // Starts the recorded intent and takes the activity it creates.
        Activity list = TestAccounts.start(TestAccounts.next(hub)).get();
        // This is the ActivityAssistSet in the activity package, not the one in this test's
        // package.
        assertEquals(com.welnovik.heydo.activity.ActivityAssistSet.class, list.getClass());
        assertEquals(hub.getString(R.string.actAssistTakePillsTip),
                ((TextView) list.findViewById(R.id.base_title_tv)).getText().toString());
    }
}
