/*
 * Checks the C1 reminder screen against a cup bound through TestCups, which is closed after each
 * test. openWithAlarms puts a given number of alarms on the cup, turns the cup's own reminding
 * off, empties the phone's a09 table and stores the matching preference. The opened screen's list
 * and switch can therefore only come from reading the cup. The tests count the listed rows, flip
 * the switch and check both the cup and the preference, then try adding past the limit.
 */
package com.welnovik.heydo.activity.assist;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The C1's reminder screen (Mine tab, device type 1): automatic or hand-set reminders. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAssistC1Test {
    /**
     * Set by openWithAlarms; it stays null if a test fails before connecting, hence the check in
     * tearDown.
     */
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    private ActivityAssistC1 openWithAlarms(int count) throws Exception {
        bound = TestCups.connect(CupRadio.MAC_C1, 1);
        int[][] alarms = new int[count][];
        for (int i = 0; i < count; i++) {
            // Each alarm gets its own number, 1 to count, and a different last value, so no two
            // are alike.
            alarms[i] = new int[]{i + 1, 0, 8, i};
        }
        bound.putAlarms(alarms);
        // Sends a do-not-disturb mode command that keeps the cup's current LED luminance and
        // volume. The wait below shows the command leaves reminding off, which is the state the
        // switch test starts from.
        bound.helper().setDisturbMode(0, 1, bound.cup.getLedLuminance(), bound.cup.getVolume(), 1);
        waitFor(() -> !bound.cup.isRemindOn());
        // Clears the phone's saved alarms so the list can only be filled by what the screen reads
        // back from the cup.
        DatabaseManager.getInstance(bound.app).delete("a09", null, null);
        // as the main screen stores it from the cup's status
        bound.prefs.putBoolean("is_remind_choose", false);
        ActivityAssistC1 screen = TestAccounts.open(ActivityAssistC1.class, null);
        // The progress dialog hides once the read from the cup has finished.
        waitFor(() -> !screen.isProgressShowing());
        return screen;
    }

    @Test
    public void openingListsTheCupsAlarmsAndTheSwitchMakesTheCupRemindByItself() throws Exception {
        ActivityAssistC1 screen = openWithAlarms(2);
        ListView list = screen.findViewById(R.id.lvTime);
        // Robolectric does not lay out list rows on its own; populateItems creates them so
        // getChildCount can count them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());

        tap(screen.findViewById(R.id.timerIv));
        waitFor(() -> bound.cup.isRemindOn());
        // The switch also stores its state in the preference the main screen keeps.
        assertTrue(bound.prefs.getBoolean("is_remind_choose"));
    }

    @Test
    public void fifteenAlarmsLeaveNoRoomForAnother() throws Exception {
        ActivityAssistC1 screen = openWithAlarms(15);

        // With 15 alarms, the add button shows the diaOutTime dialog and starts no editor, so 15
        // is the count at which adding is refused.
        tap(screen.findViewById(R.id.base_title_right_btn));
        assertEquals(bound.app.getString(R.string.diaOutTime), dialogTitle());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
