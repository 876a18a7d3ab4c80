/*
 * Checks the general settings screen reached from the Mine tab with an S1S cup bound. The message
 * switch is read through prefs with a default of true, so the first tap must turn it to false and
 * the second back to true. Clearing the cache is checked on which files it removes and on the
 * download flag in prefs.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cup.CupRadio;

/** The general settings screen of the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNormalTest {
    private TestAccounts phone;
    private ActivityNormal screen;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
        main.findViewById(R.id.mine_rl_normal).performClick();
        screen = TestAccounts.<ActivityNormal>start(TestAccounts.next(main)).get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void firstTapTurnsMessageAlertsOff() {
        screen.findViewById(R.id.normal_img_msg).performClick();
        assertFalse(phone.prefs.getBooleanOrDefault("isTipSound", true));
        screen.findViewById(R.id.normal_img_msg).performClick();
        assertTrue(phone.prefs.getBooleanOrDefault("isTipSound", true));
    }

    @Test
    public void clearCacheDeletesDownloadedFirmwareOnly() throws Exception {
        File firmware = new File(AppStorage.getAppDir(), "fw_s1s.bin");
        File avatar = new File(AppStorage.getAppDir(), "heydo_img_tem.jpg");
        // createNewFile returns false when the file already exists. The non-short-circuit or with
        // exists() therefore passes either way and always calls both.
        assertTrue(firmware.createNewFile() | firmware.exists());
        assertTrue(avatar.createNewFile() | avatar.exists());
        // Marks the firmware as downloaded, so the test can see the flag cleared.
        phone.prefs.putBoolean("lastUpdateDownLoadFinS1S", true);

        screen.findViewById(R.id.normal_rl_clear_cache).performClick();
        // Clearing only happens after the confirm dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
        assertFalse(firmware.exists());
        // The avatar image in the same directory must survive.
        assertTrue(avatar.exists());
        assertFalse(phone.prefs.getBoolean("lastUpdateDownLoadFinS1S"));
    }
}
