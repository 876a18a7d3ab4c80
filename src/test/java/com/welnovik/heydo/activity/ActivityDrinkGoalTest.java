/*
 * Runs the daily goal calculator end to end against a connected S1 cup. The age wheels are turned
 * and confirmed, then the goal chooser is started from the screen's pending intent and its result
 * handed back by hand twice, once after a choice and once after back. The count button then sends
 * the computed goal to the cup and to the actDrinkGoal preference, where the test reads it back.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.scrollWheelTo;
import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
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

/** The daily goal calculator (ActivityDrinkGoal) with its chooser (ActivityChooseGoal). */
@RunWith(RobolectricTestRunner.class)
public class ActivityDrinkGoalTest {
    /**
     * Set inside the test, so tearDown closes only a cup that was connected.
     */
    private TestCups bound;

    @After
    public void tearDown() {
        if (bound != null) {
            bound.close();
        }
    }

    @Test
    public void goalFromAgeAndTheLastChoiceReachesTheCup() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        ActivityDrinkGoal screen = TestAccounts.open(ActivityDrinkGoal.class, null);

        tap(screen.findViewById(R.id.ageRl));
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Positions 2 and 5 on the two wheels give the age 25 checked below.
        scrollWheelTo(wheels.findViewById(R.id.hour), 2);
        scrollWheelTo(wheels.findViewById(R.id.mins), 5);
        tap(wheels.findViewById(R.id.certain));
        assertEquals("25岁", ((TextView) screen.findViewById(R.id.ageTv)).getText().toString());

        ActivityChooseGoal chooser = openChooser(screen);
        tap(chooser.findViewById(R.id.groomingRl));
        handBack(screen, chooser);
        // opened again, the chooser shows that choice, and back keeps it
        chooser = openChooser(screen);
        assertNotNull(((ImageView) chooser.findViewById(R.id.groomingIv)).getDrawable());
        chooser.onBackPressed();
        handBack(screen, chooser);
        assertEquals("美容目标", ((TextView) screen.findViewById(R.id.chooseGoalTv)).getText().toString());

        tap(screen.findViewById(R.id.countBt));
        // beauty 1775 ml, x1.1 little water in food, x1.08 female, age 25 as it is
        waitFor(() -> bound.cup.getGoal() == 2108);
        assertEquals(2108, bound.prefs.getInt("actDrinkGoal"));
    }

    private static ActivityChooseGoal openChooser(ActivityDrinkGoal screen) throws Exception {
        tap(screen.findViewById(R.id.dringkSetingChoseGoal));
        // The chooser is started for a result; its intent is taken from the screen's shadow and
        // run as a real activity.
        return TestAccounts.<ActivityChooseGoal>start(shadowOf(screen).getNextStartedActivityForResult().intent).get();
    }

    private static void handBack(ActivityDrinkGoal screen, ActivityChooseGoal chooser) throws Exception {
        waitFor(chooser::isFinishing);
        // The chooser's own intent stands for the request, and only the result code is passed
        // back, with no data intent, so the choice reaches the screen by a path other than the
        // result intent.
        shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
    }
}
