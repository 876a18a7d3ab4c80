/*
 * Checks the firmware update flow against a virtual S1S cup. setUp logs in and binds the cup, then
 * runs FirmwareUpdater.checkForUpdates and waits until prefs mark the S1S download as finished. It
 * then starts the main screen connected and waits until the stored cup version ends in 41. Each
 * test opens the update screen and polls the progress text, moving virtual time a second per poll,
 * until the text shows success or failure. The cup's firmware version and the stored version then
 * show whether the install took place.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.FirmwareUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * The firmware update screen as the main screen's offer opens it: the firmware the start screen
 * downloaded from the server is sent to the connected cup and installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHeydoUpdateTest {
    private TestAccounts account;
    private ActivityHeydoUpdate screen;
    /**
     * Virtual cup reached through TestCups; tests set its battery and read its firmware version.
     */
    private VirtualCup cup;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        TestCups cups = account.startBluetooth();
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        cup = cups.cup;
        // A handler on the main looper, so the updater's posted work runs when the test idles that
        // looper.
        FirmwareUpdater.checkForUpdates(account.app, new Handler(Looper.getMainLooper()));
        // Polls until the download flag is set in prefs.
        waitFor("the download", () -> account.prefs.getBoolean("lastUpdateDownLoadFinS1S"));
        cups.startMainConnected();
        // Polls until the version the app stores from the connected cup ends in 41.
        waitFor("the cup's version", () -> account.prefs.getString("heydoSoftVersion").endsWith("41"));
    }

    @After
    public void tearDown() {
        account.stop();
    }

    /** The progress text once a second has passed (the screen shows the cup's answer 10 s late). */
    private String tipAfterASecond() {
        // Each poll moves the clock on by one second, so the waitFor loop also moves virtual time
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) screen.findViewById(R.id.update_tv_progress_tip)).getText().toString();
    }

    @Test
    public void firmwareIsSentAndInstalled() throws Exception {
        screen = TestAccounts.open(ActivityHeydoUpdate.class, null);

        String done = account.app.getString(R.string.new_update_success);
        waitFor("the result", () -> done.equals(tipAfterASecond()));
        // Both the cup and the stored version must report HS1S-V00042 afterwards.
        assertEquals("HS1S-V00042", cup.getFirmwareVersion());
        assertEquals("HS1S-V00042", account.prefs.getString("heydoSoftVersion"));
    }

    @Test
    public void lowBatteryStopsTheUpdate() throws Exception {
        // With the battery at 10 the update must fail with the battery dialog and leave version 41
        // on the cup.
        cup.setBattery(10);
        screen = TestAccounts.open(ActivityHeydoUpdate.class, null);

        String failed = account.app.getString(R.string.new_update_fail);
        waitFor("the result", () -> failed.equals(tipAfterASecond()));
        assertNotNull(dialogWithTitle(R.string.new_update_batter));
        assertEquals("HS1S-V00041", cup.getFirmwareVersion());
    }

    @Test
    public void damagedDownloadIsFetchedAgainAndInstalled() throws Exception {
        String url = account.prefs.getString("lastUpdateUrlS1S");
        // Overwrites the downloaded file with junk bytes. The file is named after the last path
        // segment of the stored URL, so a URL ending in /fw.bin gives fw.bin in the app directory.
        Files.write(new File(AppStorage.getAppDir(), url.substring(url.lastIndexOf('/') + 1)).toPath(),
                "damaged".getBytes());
        screen = TestAccounts.open(ActivityHeydoUpdate.class, null);

        // tipAfterASecond runs first only to move the clock; the condition itself waits for the
        // corruption dialog.
        waitFor("the refusal", () -> tipAfterASecond() != null && dialogWithTitle(R.string.new_update_file_corruption) != null);
        // Confirming the corruption dialog makes the screen fetch the file again, after which the
        // install must succeed.
        dialogWithTitle(R.string.new_update_file_corruption).findViewById(R.id.certain).performClick();
        String done = account.app.getString(R.string.new_update_success);
        waitFor("the result", () -> done.equals(tipAfterASecond()));
        assertEquals("HS1S-V00042", cup.getFirmwareVersion());
    }
}
