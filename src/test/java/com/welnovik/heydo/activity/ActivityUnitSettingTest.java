/*
 * Drives the unit settings screen against a linked virtual cup and checks what the cup and the
 * stored preferences hold after saving. Each test connects a cup into the shared bound field,
 * which tearDown closes. chooseFahrenheitAndOunces starts the save, and waitForSuccess holds back
 * the assertions until the cup has answered.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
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

import java.io.InputStream;

import cup.CupRadio;

/** The unit screen: from the Mine tab (C1) and from the other settings screen (S1, S1-S). */
@RunWith(RobolectricTestRunner.class)
public class ActivityUnitSettingTest {
    /**
     * Address under which the cup holds the accessory image; one test erases it, then compares the
     * cup's copy byte for byte with the accessory.bin asset.
     */
    private static final int ACCESSORY = 0x3F5000;
    /**
     * Set by each test's connect call; it stays null if a test fails before connecting, hence the
     * check in tearDown.
     */
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    /**
     * Taps Fahrenheit, then ounces, then the title bar's right button. The caller gets the screen
     * once the save has started but before the cup has replied.
     */
    private ActivityUnitSetting chooseFahrenheitAndOunces() throws Exception {
        ActivityUnitSetting screen = TestAccounts.open(ActivityUnitSetting.class, null);
        tap(screen.findViewById(R.id.unit_setting_rl_fahrenheit));
        tap(screen.findViewById(R.id.unit_setting_rl_ounce));
        tap(screen.findViewById(R.id.base_title_right_btn));
        return screen;
    }

    /**
     * Polls until the latest dialog's title equals the setSuccess string; every cup assertion
     * after it relies on the cup having replied first.
     */
    private void waitForSuccess() throws Exception {
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
    }

    @Test
    public void s1TakesFahrenheitAndOuncesAndConfirmingCloses() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        ActivityUnitSetting screen = chooseFahrenheitAndOunces();

        waitForSuccess();
        assertFalse(bound.cup.isCelsius());
        assertFalse(bound.cup.isMillilitre());
        // Both Fahrenheit and ounces are stored as choice 1 under their own keys.
        assertEquals(1, bound.prefs.getInt("unit_temperature_choose"));
        assertEquals(1, bound.prefs.getInt("unit_weight_choose"));
        // Confirming the success dialog is what finishes the screen.
        confirm(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void s1WithoutItsAccessoryImageIsSentTheImageFirst() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // With the image gone, the save must write the accessory.bin asset to the cup and still
        // end in the success dialog.
        bound.cup.eraseFile(ACCESSORY);
        chooseFahrenheitAndOunces();

        waitForSuccess();
        assertFalse(bound.cup.isCelsius());
        assertFalse(bound.cup.isMillilitre());
        InputStream asset = bound.app.getAssets().open("accessory.bin");
        // The buffer is sized by available() and filled with a single read.
        byte[] image = new byte[asset.available()];
        asset.read(image);
        assertArrayEquals(image, bound.cup.getFile(ACCESSORY));
    }

    @Test
    public void otherSettingsUnderneathShowTheNewTemperatureUnit() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // Stored in Celsius: after the switch, the screen underneath shows 60 × 9/5 + 32 = 140
        // with the Fahrenheit sign.
        bound.prefs.putInt("highTemperature", 60);
        // Opened before the unit screen, so it is the screen underneath that has to refresh its
        // text.
        ActivityOtherSetting other = TestAccounts.open(ActivityOtherSetting.class, null);
        chooseFahrenheitAndOunces();

        waitForSuccess();
        assertEquals("140℉", ((TextView) other.findViewById(R.id.other_tv_high_temp)).getText().toString());
    }

    @Test
    public void s1sTakesTheUnitsWithItsOtherDisplaySettings() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        // Light screen is stored as on beforehand, so the S1-S save must leave it on at the cup
        // while changing the units.
        bound.prefs.putBoolean("lightScreen", true);
        chooseFahrenheitAndOunces();

        waitForSuccess();
        assertFalse(bound.cup.isCelsius());
        assertFalse(bound.cup.isMillilitre());
        assertTrue(bound.cup.isLightScreen());
        assertEquals(1, bound.prefs.getInt("unit_weight_choose"));
    }

    @Test
    public void c1KeepsTheVolumeUnitOnThePhone() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_C1, 1);
        ActivityUnitSetting screen = TestAccounts.open(ActivityUnitSetting.class, null);
        tap(screen.findViewById(R.id.unit_setting_rl_ounce));
        tap(screen.findViewById(R.id.base_title_right_btn));

        // Checked at once, without polling: for a C1 the success dialog comes up straight after
        // the tap.
        assertEquals(bound.app.getString(R.string.setSuccess), dialogTitle());
        assertEquals(1, bound.prefs.getInt("unit_weight_choose"));
        // Runs pending work; the cup is still on millilitres afterwards, so the ounce choice stays
        // on the phone only.
        settle();
        assertTrue(bound.cup.isMillilitre());
    }
}
