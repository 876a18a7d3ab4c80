/*
 * Runs the cup self-check screen against a virtual S1S cup. setUp logs in and opens the Mine tab
 * with the cup bound. It then follows the repair row and that screen's help row, starting each
 * recorded intent. runCheck presses start and advances virtual time 25 seconds in 200 ms steps,
 * sleeping briefly between steps. Tests then compare each status label with its expected string
 * resource.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cup.CupRadio;
import cup.VirtualCup;

/** The cup self-check, opened from the Mine tab's repair row and its help row. */
@RunWith(RobolectricTestRunner.class)
public class ActivityImpHelpTest {
    private TestAccounts phone;
    /**
     * Looked up by MAC through CupRadio so tests can change its water and battery.
     */
    private VirtualCup cup;
    private ActivityImpHelp check;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
        cup = CupRadio.find(CupRadio.MAC_S1S);
        main.findViewById(R.id.mine_rl_help).performClick();
        ActivityRepair repair = TestAccounts.<ActivityRepair>start(TestAccounts.next(main)).get();
        repair.findViewById(R.id.repair_rl_help).performClick();
        check = TestAccounts.<ActivityImpHelp>start(TestAccounts.next(repair)).get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Current text of one status label on the check screen.
     */
    private String text(int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    /** Moves the main looper's clock on by the given time while the app's threads run. */
    private static void runFor(Duration time) throws InterruptedException {
        // 25 seconds gives 125 steps of 200 ms. The 10 ms sleep gives other threads time to post
        // their results before the next idle.
        for (long ms = 0; ms < time.toMillis(); ms += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    private void runCheck() throws Exception {
        check.findViewById(R.id.imp_help_btn_start).performClick();
        runFor(Duration.ofSeconds(25));
    }

    @Test
    public void emptyCupPassesEveryStep() throws Exception {
        // Drinking all the water empties the cup, so the check can run straight to its result.
        cup.drink(cup.getWater());
        // A battery of 15 must be reported as low.
        cup.setBattery(15);
        runCheck();

        assertEquals(check.getString(R.string.help_imp_end_bluetooth_good), text(R.id.ble_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_version_normal), text(R.id.version_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_bluetooth_good), text(R.id.cup_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_battery_low), text(R.id.battery_state_tv));
        // The start button turning into re-check marks the end of the run.
        assertEquals(check.getString(R.string.help_imp_end_re_check), text(R.id.imp_help_btn_start));
    }

    @Test
    public void cupWithWaterIsCalibratedBeforeTheResult() throws Exception {
        runCheck();
        // With water in the cup the check shows a dialog first; confirming it and running 2
        // seconds more lets the check finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.help_btn_sure).performClick();
        runFor(Duration.ofSeconds(2));

        assertEquals(check.getString(R.string.help_imp_end_bluetooth_good), text(R.id.cup_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_re_check), text(R.id.imp_help_btn_start));
    }
}
