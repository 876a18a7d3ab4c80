/*
 * Drives the Mine tab of MainActivity under Robolectric. Each test logs a TestAccounts phone in,
 * starts Bluetooth and opens the tab with a cup of a given CupRadio address and type number. It
 * then clicks rows and checks one of three things: the screen the click starts, the texts the tab
 * shows, or the VirtualCup's settings and the saved preferences. The tap helper clears the
 * activity's queue of started intents before it clicks, so the intent it returns belongs to that
 * click; assertOpens compares that intent's component with the expected class.
 */
package com.welnovik.heydo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAboutHeydo;
import com.welnovik.heydo.activity.ActivityAboutLocal;
import com.welnovik.heydo.activity.ActivityNewDevice;
import com.welnovik.heydo.activity.ActivityNormal;
import com.welnovik.heydo.activity.ActivityOtherSetting;
import com.welnovik.heydo.activity.ActivityPeosonal;
import com.welnovik.heydo.activity.ActivityPersonData;
import com.welnovik.heydo.activity.ActivityRepair;
import com.welnovik.heydo.activity.ActivitySeekCup;
import com.welnovik.heydo.activity.ActivitySerchDevice;
import com.welnovik.heydo.activity.ActivityUnitSetting;
import com.welnovik.heydo.activity.ActivityVolumeLight;
import com.welnovik.heydo.activity.ActivityWebShow;
import com.welnovik.heydo.activity.assist.ActivityAssistC1;
import com.welnovik.heydo.activity.assist.ActivityAssistS1S;
import com.welnovik.heydo.activity.disturb.ActivityDisturbS1S;
import com.welnovik.heydo.main.HdJumpActivity;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;
import cup.VirtualCup;

/** The Mine tab of the main screen, logged in, with a bound and connected cup. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMineTest {
    /**
     * A new phone for each test; the assertions read its prefs, app and name.
     */
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
    }

    @After
    public void tearDown() {
        // Paired with the logIn in setUp; @After also runs when a test fails.
        phone.stop();
    }

    /**
     * Clicks a row and returns what TestAccounts.next gives for main. The queue is cleared first,
     * so an intent left over from an earlier tap cannot be taken for this one.
     */
    private static Intent tap(MainActivity main, int row) throws Exception {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(row).performClick();
        return TestAccounts.next(main);
    }

    /**
     * Compares fully qualified names, so a class with the same simple name in another package does
     * not pass.
     */
    private static void assertOpens(MainActivity main, int row, Class<?> screen) throws Exception {
        assertEquals(screen.getName(), tap(main, row).getComponent().getClassName());
    }

    /**
     * The cast is unchecked: the id must name a TextView in main's layout, or the test ends with a
     * ClassCastException.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndCupAndItsRowsOpenTheirScreens() throws Exception {
        // The S1S address with type number 2; this setup is what gives the 2000ml goal asserted
        // below.
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
        // Polled rather than asserted at once, because the nickname appears later than the tab's
        // other texts, which are checked right after it.
        TestAccounts.waitFor("the profile", () -> text(main, R.id.mine_tv_nickname).equals(phone.name));
        assertEquals("My cup", text(main, R.id.mine_tv_device_name));
        assertEquals("2000ml", text(main, R.id.mine_goal_tv));

        assertOpens(main, R.id.mine_ll_person_info, ActivityPeosonal.class);
        assertOpens(main, R.id.mine_rl_device, ActivityAboutLocal.class);
        assertOpens(main, R.id.mine_rl_add_device, ActivityNewDevice.class);
        // Read straight after the add-device tap, which is the click this preference is checked
        // against.
        assertEquals("MainActivity", phone.prefs.getString("intent_to_activity"));
        // The goal row is checked by the "from" extra on its intent, not by the screen it opens.
        assertEquals("fragmentMine", tap(main, R.id.mine_rl_goal).getStringExtra("from"));
        assertOpens(main, R.id.mine_rl_remind, ActivityAssistS1S.class);
        assertOpens(main, R.id.mine_rl_disturb, ActivityDisturbS1S.class);
        assertOpens(main, R.id.mine_rl_location, ActivitySeekCup.class);
        assertOpens(main, R.id.mine_rl_other, ActivityOtherSetting.class);
        assertOpens(main, R.id.mine_rl_about_heydo, ActivityAboutHeydo.class);
        assertOpens(main, R.id.mine_rl_help, ActivityRepair.class);
        assertOpens(main, R.id.mine_rl_normal, ActivityNormal.class);
        assertOpens(main, R.id.mine_rl_scan, ActivitySerchDevice.class);
        // The FAQ row opens the web screen; its url extra is compared whole, query included.
        Intent faq = tap(main, R.id.mine_rl_qa);
        assertEquals(ActivityWebShow.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://faq.example/xawl.php?FAQ&e=0&ertong=2", faq.getStringExtra("url"));
    }

    @Test
    public void c1CupHasVolumeAndUnitRowsInsteadOfScaldProtection() throws Exception {
        // A C1 has type number 1; the same row ids lead elsewhere than on the S1S.
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_C1, 1);

        // GONE, not INVISIBLE: on a C1 the scald row takes no space.
        assertEquals(View.GONE, main.findViewById(R.id.mine_high_safe_rl).getVisibility());
        assertOpens(main, R.id.mine_rl_volume_light, ActivityVolumeLight.class);
        // Same row id as in the first test, but with a C1 it opens ActivityUnitSetting instead of
        // ActivityOtherSetting.
        assertOpens(main, R.id.mine_rl_other, ActivityUnitSetting.class);
        assertOpens(main, R.id.mine_rl_remind, ActivityAssistC1.class);
    }

    @Test
    public void cupRowsWaitForTheConnection() throws Exception {
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
        // Cleared after the tab is open, so only the click below sees a lost link; the field is
        // static and shared by the whole process.
        MainActivity.blueConnected = false;

        main.findViewById(R.id.mine_rl_goal).performClick();
        assertEquals(main.getString(R.string.new_mine_no_connect_device), TestAccounts.waitForDialogTitle());
        // The dialog replaces the screen: nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scaldProtectionSwitchSetsTheCup() throws Exception {
        // The S1 has type number 0.
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1, 0);
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1);

        main.findViewById(R.id.mine_high_safe_switch).performClick();
        // The switch writes 1 to the cup, and the same choice is saved as heighSafe.
        TestAccounts.waitFor("the cup's setting", () -> cup.getHeightSafe() == 1);
        assertTrue(phone.prefs.getBoolean("heighSafe"));
        // The same write carries the cup's light-screen flag, which must stay on.
        assertTrue(cup.isLightScreen());
        // A second click sets 0 again, so the switch toggles instead of only turning the guard on.
        main.findViewById(R.id.mine_high_safe_switch).performClick();
        TestAccounts.waitFor("the cup's setting", () -> cup.getHeightSafe() == 0);
    }

    @Test
    public void logoutForgetsTheAccountAndShowsTheWelcomePage() throws Exception {
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);

        // Logout starts the welcome page, and the main screen finishes.
        assertOpens(main, R.id.mine_btn_log, HdJumpActivity.class);
        assertTrue(main.isFinishing());
        assertNull(AccountManager.load(phone.app).getAccount());
        // Logout also broadcasts the action that stops the chat service.
        assertTrue(shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(i -> "notify:stop:xmpp:service".equals(i.getAction())));
    }
}
