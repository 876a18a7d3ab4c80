/*
 * Tests the other-settings screen against virtual S1 and S1S cups connected through TestCups, one
 * cup per test, closed in tearDown. open connects a cup and copies its high temperature and
 * screen-light state into prefs before starting the screen. Tests tap the high-temperature row or
 * the light switch and answer the dialog with confirm. They then wait until the cup reports the
 * new value and compare the label and prefs. The Fahrenheit tests set unit_temperature_choose to 1
 * and show that the cup itself still holds Celsius.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogText;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** The other settings screen the Mine tab opens for an S1 or an S1-S: high temperature, screen light. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherSettingTest {
    /**
     * Connected cup of the current test; null if a test failed before connecting.
     */
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        // Closes only a connection that was actually made.
        if (bound != null) {
            bound.close();
        }
    }

    private ActivityOtherSetting open(String mac, int type) throws Exception {
        bound = TestCups.connect(mac, type);
        // as the main screen stores them from the cup's status
        bound.prefs.putInt("highTemperature", bound.cup.getHighTemperature());
        bound.prefs.putBoolean("lightScreen", bound.cup.isLightScreen());
        return TestAccounts.open(ActivityOtherSetting.class, null);
    }

    private static String highTemperature(ActivityOtherSetting screen) {
        return ((TextView) screen.findViewById(R.id.other_tv_high_temp)).getText().toString();
    }

    @Test
    public void s1HighTemperatureAlertIsSetOnTheCup() throws Exception {
        ActivityOtherSetting screen = open(CupRadio.MAC_S1, 0);
        // The S1 starts at 60, shown with the Celsius sign.
        assertEquals("60℃", highTemperature(screen));

        tap(screen.findViewById(R.id.other_rl_high_temp));
        confirm("55");
        // Polls until the success dialog appears, since the cup answers the write asynchronously.
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        assertEquals(55, bound.cup.getHighTemperature());
        assertEquals("55℃", highTemperature(screen));
        assertEquals(55, bound.prefs.getInt("highTemperature"));
    }

    @Test
    public void s1sInFahrenheitTakesTheValueAsShown() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        bound.prefs.putInt("highTemperature", 60);
        bound.prefs.putInt("unit_temperature_choose", 1);
        ActivityOtherSetting screen = TestAccounts.open(ActivityOtherSetting.class, null);
        // A stored 60 °C is shown as 140 °F: 60 × 9/5 + 32 = 140.
        assertEquals("140℉", highTemperature(screen));

        tap(screen.findViewById(R.id.other_rl_high_temp));
        confirm("122");
        // The typed 122 °F reaches the cup as 50 °C: (122 − 32) × 5/9 = 50. The label keeps the
        // value as typed.
        waitFor(() -> bound.cup.getHighTemperature() == 50);
        assertEquals("122℉", highTemperature(screen));
    }

    @Test
    public void fahrenheitDialogWithoutAStoredValueShowsTheSameValueEachTime() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        bound.prefs.putInt("unit_temperature_choose", 1);
        ActivityOtherSetting screen = TestAccounts.open(ActivityOtherSetting.class, null);

        tap(screen.findViewById(R.id.other_rl_high_temp));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        tap(screen.findViewById(R.id.other_rl_high_temp));
        // With no stored value the dialog shows 32, and it must still show 32 after a cancel and a
        // second tap.
        assertEquals("32", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentEt)).getText().toString());
    }

    @Test
    public void valueOutOfRangeKeepsTheDialogAndSendsNothing() throws Exception {
        ActivityOtherSetting screen = open(CupRadio.MAC_S1S, 2);

        tap(screen.findViewById(R.id.other_rl_high_temp));
        // 30 is out of range, so the dialog stays with its title and the threshold message. settle
        // lets pending work run before the test checks that the cup kept 60.
        confirm("30");
        assertEquals(bound.app.getString(R.string.custom_high_temp), dialogTitle());
        assertEquals(bound.app.getString(R.string.actSetingTemperatureThreshold), dialogText());
        settle();
        assertEquals(60, bound.cup.getHighTemperature());
    }

    @Test
    public void s1BeforeFirmware25ShowsTheVersionTip() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // Firmware HS1-TV00024 is numbered below 25, so tapping the row shows the version tip.
        bound.prefs.putString("heydoSoftVersion", "HS1-TV00024");
        ActivityOtherSetting screen = TestAccounts.open(ActivityOtherSetting.class, null);

        tap(screen.findViewById(R.id.other_rl_high_temp));
        assertEquals(bound.app.getString(R.string.actSetingVersionTip), dialogTitle());
    }

    @Test
    public void s1ScreenLightSwitchTurnsTheCupsLightOff() throws Exception {
        ActivityOtherSetting screen = open(CupRadio.MAC_S1, 0);

        tap(screen.findViewById(R.id.other_img_light));
        waitFor(() -> !bound.cup.isLightScreen());
        // The switch clears both the cup's light and the stored lightScreen flag.
        assertFalse(bound.prefs.getBoolean("lightScreen"));
    }

    @Test
    public void s1sScreenLightSwitchKeepsItsOtherDisplaySettings() throws Exception {
        ActivityOtherSetting screen = open(CupRadio.MAC_S1S, 2);
        // Weight unit 1 is set after opening. Turning the light off must leave the cup off
        // millilitre and on Celsius.
        bound.prefs.putInt("unit_weight_choose", 1);

        tap(screen.findViewById(R.id.other_img_light));
        waitFor(() -> !bound.cup.isLightScreen());
        assertFalse(bound.cup.isMillilitre());
        assertTrue(bound.cup.isCelsius());
    }
}
