/*
 * Checks two cup settings screens against an S1 or S1-S cup that each test connects with
 * TestCups.connect and tearDown closes, reading back what the cup holds through bound.cup.
 * ActivityCustomUi sends a screen order: the automatic one by default, one built from the
 * is_*_choose preferences when is_system_auto_choose is false, or none, with a custom_ui_0 dialog,
 * when every screen is hidden. ActivityCustom sets the high temperature from a typed value and
 * opens the unit screen from its unit row. Results are awaited with waitFor, or, where nothing
 * should change, checked after settle.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.next;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/**
 * The cup screen order ("高温定制" row of the Mine tab, S1 from firmware 27), and the older custom
 * screen (ActivityCustom) with its high-temperature and unit rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCustomUiTest {
    /**
     * Set inside each test, so it stays null, and nothing is closed, if a test fails before
     * connecting.
     */
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    @Test
    public void automaticOrderIsSetOnTheCupAndConfirmingCloses() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        ActivityCustomUi screen = TestAccounts.open(ActivityCustomUi.class, null);

        tap(screen.findViewById(R.id.base_title_right_btn));
        // Success is shown as a dialog; the order is read only after it, and confirming that
        // dialog finishes the screen.
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        // The automatic order, as the cup stores it.
        assertArrayEquals(new int[]{31, 17, 15, 20}, bound.cup.getScreenItems());
        confirm(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualOrderSendsOnlyTheShownScreens() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // as the main screen stores them from a cup showing desktop, drink and temperature
        bound.prefs.putBoolean("is_system_auto_choose", false);
        bound.prefs.putBoolean("is_desktop_choose", true);
        bound.prefs.putBoolean("is_drink_choose", true);
        bound.prefs.putBoolean("is_water_temp_choose", true);
        ActivityCustomUi screen = TestAccounts.open(ActivityCustomUi.class, null);

        tap(screen.findViewById(R.id.base_title_right_btn));
        // The fourth slot changes once the write lands, so the order is not read half old; three
        // shown screens fill three slots and 0xFF fills the last.
        waitFor(() -> bound.cup.getScreenItems()[3] == 0xFF);
        assertArrayEquals(new int[]{31, 15, 20, 0xFF}, bound.cup.getScreenItems());
    }

    @Test
    public void manualOrderWithEveryScreenHiddenIsRefused() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        ActivityCustomUi screen = TestAccounts.open(ActivityCustomUi.class, null);

        // The switch leaves automatic mode; with no is_*_choose preference set, every screen is
        // hidden.
        tap(screen.findViewById(R.id.custom_switch));
        tap(screen.findViewById(R.id.base_title_right_btn));
        assertEquals(bound.app.getString(R.string.custom_ui_0), dialogTitle());
        // settle gives any write time to arrive, so the cup still holding the order it was
        // connected with shows nothing was sent.
        settle();
        assertArrayEquals(new int[]{31, 20, 15, 17}, bound.cup.getScreenItems());
    }

    @Test
    public void highTemperatureTypedOnTheCustomScreenIsSetOnTheCup() throws Exception {
        // an S1-S takes it as degrees above 36
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        ActivityCustom screen = TestAccounts.open(ActivityCustom.class, null);

        tap(screen.findViewById(R.id.rl_custom_high_temp));
        // confirm types into the open dialog and accepts; the value must land on the cup and in
        // the highTemperature preference.
        confirm("45");
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        assertEquals(45, bound.cup.getHighTemperature());
        assertEquals(45, bound.prefs.getInt("highTemperature"));
    }

    @Test
    public void emptiedHighTemperatureSetsNothing() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        ActivityCustom screen = TestAccounts.open(ActivityCustom.class, null);
        int before = bound.cup.getHighTemperature();

        tap(screen.findViewById(R.id.rl_custom_high_temp));
        // An empty entry is accepted by the dialog, but the cup keeps the value read before.
        confirm("");
        settle();
        assertEquals(before, bound.cup.getHighTemperature());
    }

    @Test
    public void unitRowOfTheCustomScreenOpensTheUnitScreen() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        ActivityCustom screen = TestAccounts.open(ActivityCustom.class, null);

        tap(screen.findViewById(R.id.rl_custom_unit));
        // next gives the intent the screen started last.
        assertEquals(ActivityUnitSetting.class.getName(), next(screen).getComponent().getClassName());
    }
}
