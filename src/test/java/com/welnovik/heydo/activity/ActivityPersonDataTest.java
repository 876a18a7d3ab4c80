/*
 * Robolectric tests of the daily goal screen, reached from the Mine tab of an account whose S1S
 * cup is connected. setUp takes the whole path each time: log in, start Bluetooth, click the goal
 * row, then launch the activity named by the intent that click fired. The tests check that a
 * changed goal reaches the virtual cup, the preferences and the server, and that an unchanged goal
 * only brings up a prompt. drag imitates a finished touch on the bar, and serverGoal reads back
 * the goal the server holds for today.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;

import cup.CupRadio;

/** The daily drink goal, edited from the Mine tab's goal row. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPersonDataTest {
    /**
     * Harness shared by setUp, the helpers and tearDown; it supplies the preferences, the server
     * account name and server queries.
     */
    private TestAccounts phone;
    private ActivityPersonData screen;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
        // Binds and connects the S1S cup as model type 2 and lands on the Mine tab of the main
        // screen, where the goal row is clicked.
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
        main.findViewById(R.id.mine_rl_goal).performClick();
        // The row click only queues an intent; next takes it from main and start launches it, so
        // screen is the ActivityPersonData itself and not main.
        screen = TestAccounts.<ActivityPersonData>start(TestAccounts.next(main)).get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The user drags the goal bar to value and lets go. */
    private void drag(int value) throws Exception {
        SeekBar bar = screen.findViewById(R.id.person_data_bar_custom);
        // setProgress does not report a touch ending, so the stop-tracking callback the screen
        // registered is called by hand to mimic letting go.
        bar.setProgress(value);
        // SeekBar keeps its listener in a private field with no getter, hence the reflection; if
        // the field is renamed this throws NoSuchFieldException and the test errors.
        Field listener = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        listener.setAccessible(true);
        ((SeekBar.OnSeekBarChangeListener) listener.get(bar)).onStopTrackingTouch(bar);
    }

    private int serverGoal() {
        // The date string is built without zero padding, e.g. 6 May 2024 becomes 2024-5-6, and
        // takes the device clock's day.
        LocalDate today = LocalDate.now();
        try {
            return phone.ask("get_ranking", "username", phone.name, "type", "day", "time",
                    today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth())
                    .getJSONObject("msg").getInt("water_goal");
        } catch (Exception e) {
            // Turns a failed request or a reply without msg.water_goal into a test failure and
            // keeps the method free of checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void newGoalGoesToTheCupAndTheServer() throws Exception {
        // The bar opens at 2000, which the drag then moves to 1500.
        assertEquals(2000, ((SeekBar) screen.findViewById(R.id.person_data_bar_custom)).getProgress());
        drag(1500);
        // The title bar's right button saves, and it is pressed only after the drag so the screen
        // sees a changed value.
        screen.findViewById(R.id.base_title_right_btn).performClick();

        // The success dialog comes first; by then the cup and the actDrinkGoal preference already
        // hold 1500, while the server copy is polled because it may arrive later.
        assertEquals(screen.getString(R.string.new_person_data_save_success), TestAccounts.waitForDialogTitle());
        assertEquals(1500, CupRadio.find(CupRadio.MAC_S1S).getGoal());
        assertEquals(1500, phone.prefs.getInt("actDrinkGoal"));
        TestAccounts.waitFor("the server's goal", () -> serverGoal() == 1500);
        // Confirming the success dialog is what closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unchangedGoalIsNotSent() throws Exception {
        // Saving without a drag leaves the goal at 2000, so the screen shows the
        // new_person_data_set prompt and stays open.
        screen.findViewById(R.id.base_title_right_btn).performClick();
        assertEquals(screen.getString(R.string.new_person_data_set), TestAccounts.waitForDialogTitle());
        assertFalse(screen.isFinishing());
    }
}
