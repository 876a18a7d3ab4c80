/*
 * Robolectric tests of ActivityRepair, opened over a main screen that is connected to a virtual
 * cup. open binds the cup by MAC and model type, connects the main screen and then opens the
 * repair page. confirm presses OK on the dialog with a given title. The tests follow a restart and
 * reconnect, calibration of an S1S, factory reset on a C1, the not-connected error, and the help
 * row leading to a firmware update. MainActivity.blueConnected is a static flag that the tests
 * poll to see the link drop and return.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.FirmwareUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * The repair page of the "Me" tab over the connected main screen: restart, calibration, factory
 * reset (C1 only) and help or update.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRepairTest {
    /**
     * Harness for login, preferences and teardown; cups comes from its startBluetooth.
     */
    private TestAccounts account;
    private TestCups cups;
    /**
     * Set by open and used afterwards by the restart test to press the reconnect button.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        cups = account.startBluetooth();
    }

    @After
    public void tearDown() {
        account.stop();
    }

    /**
     * type is the model code given to bindCup: 2 for the S1S and 1 for the C1 here, and 0 for the
     * S1 further down.
     */
    private ActivityRepair open(String mac, int type) throws Exception {
        cups.bindCup(mac, type, "Cup");
        // The main screen is connected before the repair page opens, so commands have a live link.
        main = cups.startMainConnected().get();
        return TestAccounts.open(ActivityRepair.class, null);
    }

    /** Confirms the dialog that has this title. */
    private void confirm(int title) {
        // Finds the dialog by its string resource; if no such dialog is shown, the call on its
        // result throws NullPointerException.
        dialogWithTitle(title).findViewById(R.id.certain).performClick();
    }

    @Test
    public void restartIsConfirmedThenSentAndTheCupComesBack() throws Exception {
        ActivityRepair repair = open(CupRadio.MAC_S1S, 2);
        repair.findViewById(R.id.repair_rl_restart_cup).performClick();
        // Restart asks first, and only after confirming are the command sent and the success
        // dialog shown.
        confirm(R.string.actSetingRestart);
        assertNotNull(dialogWithTitle(R.string.setSuccess));
        // The cup drops the link while it restarts, so the static flag turns false.
        waitFor("the cup to restart", () -> !MainActivity.blueConnected);

        // the main screen's connect button finds it again
        main.findViewById(R.id.droplet_ble_rl).performClick();
        // Pressing connect on the main screen must bring the flag back to true.
        waitFor("the cup back", () -> MainActivity.blueConnected);
    }

    @Test
    public void calibrationOfAnS1SDoesTheGradientThenTheWeight() throws Exception {
        ActivityRepair repair = open(CupRadio.MAC_S1S, 2);
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        repair.findViewById(R.id.repair_rl_calibration_cup).performClick();
        // Calibration asks under the actSetingRestore title.
        confirm(R.string.actSetingRestore);
        waitFor("the result", () -> dialogWithTitle(R.string.setSuccess) != null);
        // Once the success dialog shows, the progress indicator must be gone and the cup must read
        // 0 water.
        assertFalse(repair.isProgressShowing());
        assertEquals(0, cup.getWater());
    }

    @Test
    public void factoryResetIsOfferedForAC1AndEmptiesIt() throws Exception {
        ActivityRepair repair = open(CupRadio.MAC_C1, 1);
        VirtualCup cup = CupRadio.find(CupRadio.MAC_C1);
        // Waits until drinkRecords_index reaches 3, so records have synced before the reset; after
        // the reset it must be 0.
        waitFor("the records", () -> account.prefs.getInt("drinkRecords_index") == 3);
        assertEquals(View.VISIBLE, repair.findViewById(R.id.repair_rl_factory_reset).getVisibility());

        repair.findViewById(R.id.repair_rl_factory_reset).performClick();
        confirm(R.string.new_local_factory_reset);
        // The reset empties the virtual cup's records and also leaves it disconnected.
        waitFor("the reset", () -> cup.getRecords().isEmpty());
        assertEquals(0, account.prefs.getInt("drinkRecords_index"));
        assertFalse(MainActivity.blueConnected);
    }

    @Test
    public void withoutTheCupNothingIsSent() throws Exception {
        // The S1 is bound but no main screen connects it, so the page opens with no link.
        cups.bindCup(CupRadio.MAC_S1, 0, "Cup");
        ActivityRepair screen = TestAccounts.open(ActivityRepair.class, null);
        // The factory reset row is hidden for this model.
        assertEquals(View.GONE, screen.findViewById(R.id.repair_rl_factory_reset).getVisibility());
        screen.findViewById(R.id.repair_rl_calibration_cup).performClick();
        assertNotNull(dialogWithTitle(R.string.str_error_bluetooth_notconnect));
        // The not-connected error shows instead of the confirmation, so no command is sent.
        assertTrue(dialogWithTitle(R.string.actSetingRestore) == null);
    }

    @Test
    public void helpLeadsToTheUpdateWhenOneIsWaiting() throws Exception {
        // Starts a firmware check on the main looper and waits for the S1S image to finish
        // downloading before the cup connects.
        FirmwareUpdater.checkForUpdates(account.app, new Handler(Looper.getMainLooper()));
        waitFor("the download", () -> account.prefs.getBoolean("lastUpdateDownLoadFinS1S"));
        ActivityRepair repair = open(CupRadio.MAC_S1S, 2);
        // Waits until the connected cup has reported its version, ending in 41, into
        // heydoSoftVersion.
        waitFor("the cup's version", () -> account.prefs.getString("heydoSoftVersion").endsWith("41"));

        repair.findViewById(R.id.repair_rl_help).performClick();
        // With an update waiting, help shows the update prompt, and confirming it starts
        // ActivityHeydoUpdate.
        confirm(R.string.new_mine_update_version);
        assertEquals(ActivityHeydoUpdate.class.getName(),
                shadowOf(repair).getNextStartedActivity().getComponent().getClassName());
    }
}
