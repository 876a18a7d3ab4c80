/*
 * Walks the add-cup flow on a logged-in account with a virtual radio. It goes from the model list
 * through the wizard, either to a scan of cups in range or to a QR code read by the camera screen.
 * It ends at the first-sync screen, which needs a name before it sends units and goal. The helpers
 * chain screens by reading the intent each activity queued and starting it by hand. Tests check
 * the link flag on MainActivity, stored MAC and type, refusal dialogs, and what reaches the cup
 * and the test server.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DeviceItem;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.znq.zbarcode.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * Adding a cup, as the dashboard's add row starts it: the model, the way to find it, the scan and
 * link, then the first sync with its name, group, units and goal.
 */
@RunWith(RobolectricTestRunner.class)
public class CupBindingTest {
    /**
     * Owns the app, preferences and test server for each test; a new one is logged in before every
     * test and stopped after it.
     */
    private TestAccounts account;
    /**
     * The account's Bluetooth side, used to bind a cup in advance so the flow meets an already
     * bound one.
     */
    private TestCups cups;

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

    /** The screen the activity asked for last, started with the intent it gave. */
    private <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // Checks the queued screen's class first, so a wrong turn fails with a clear message
        // rather than later on a cast.
        Intent intent = TestAccounts.next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return TestAccounts.<T>start(intent).get();
    }

    /** The search screen once its scan lists the cups in range. */
    private ActivitySerchDevice searchFromTheDashboard() throws Exception {
        // Set before the model list opens, so the flow runs as if started from MainActivity.
        account.prefs.putString("intent_to_activity", "MainActivity");
        ActivityNewDevice models = TestAccounts.open(ActivityNewDevice.class, null);
        models.findViewById(R.id.new_device_rl_s1).performClick();
        ActivityDetailList wizard = next(models, ActivityDetailList.class);
        wizard.findViewById(R.id.detail_list_btn_next).performClick();
        // The wizard's Next opens a dialog of ways to find the cup. The workday row leads to the
        // search screen, while scan uses the once row for the QR way.
        ShadowDialog.getLatestDialog().findViewById(R.id.frequency_workday_rl).performClick();
        ActivitySerchDevice search = next(wizard, ActivitySerchDevice.class);
        ListView list = search.findViewById(R.id.search_device_list);
        // Three virtual cups are in range, so the list is complete at 3 rows; choosing earlier
        // could miss the wanted cup.
        waitFor("the cups in range", () -> list.getAdapter().getCount() == 3);
        return search;
    }

    /** Taps the row of the cup with this MAC. */
    private void choose(ActivitySerchDevice search, String mac) {
        ListView list = search.findViewById(R.id.search_device_list);
        // Matches each DeviceItem's MAC rather than a position, and clicks with a freshly built
        // view of the matching row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceItem) list.getAdapter().getItem(i)).getMac().equals(mac)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A MAC missing from the list fails the test with that MAC in the message.
        throw new AssertionError(mac + " not listed");
    }

    @Test
    public void scannedCupIsLinkedBeforeTheProfileStep() throws Exception {
        ActivitySerchDevice search = searchFromTheDashboard();
        choose(search, CupRadio.MAC_S1S);

        // The link must come first: blueConnected is awaited before the search screen is expected
        // to queue ActivityPersonData.
        waitFor("the link", () -> MainActivity.blueConnected);
        waitFor("the profile step", () -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(ActivityPersonData.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // The chosen MAC is stored, and temporary_style is 2 for the S1-S. is_syschronization
        // stays false because the first sync has not run.
        assertEquals(CupRadio.MAC_S1S, account.prefs.getString("BleMac"));
        assertEquals(2, account.prefs.getInt("temporary_style"));
        assertFalse(account.prefs.getBoolean("is_syschronization"));
    }

    @Test
    public void qrCodeOnAnS1LinksIt() throws Exception {
        ActivityNewDevice models = TestAccounts.open(ActivityNewDevice.class, null);
        models.findViewById(R.id.new_device_rl_s1).performClick();
        ActivityDetailList wizard = next(models, ActivityDetailList.class);
        // nothing in front of the camera, then a code that is no cup's: each time Next starts again
        scan(wizard);
        showCode("HEYDO");
        scan(wizard);
        // The title joins the scanned text and the not_scan2 message with a comma.
        assertEquals("HEYDO," + account.app.getString(R.string.test_detail_not_scan2), dialogTitle());
        // Dismissed so that the next scan starts from the wizard again.
        ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
        // the code printed on the cup
        showCode("C8FD19000001");
        scan(wizard);
        // Once the cup's code is read, the wizard links it and queues the profile step itself,
        // with no search screen involved.
        waitFor("the profile step", () -> shadowOf(wizard).peekNextStartedActivity() != null);
        assertEquals(ActivityPersonData.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CupRadio.MAC_S1, account.prefs.getString("BleMac"));
        assertTrue(MainActivity.blueConnected);
    }

    /** Puts the code, as a picture, in front of the camera. */
    private void showCode(String text) throws Exception {
        // Each call overwrites the same qrcode.png, so the latest code is the one the next scan
        // picks up.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        ImageIO.write(image(code), "png", new File(account.app.getFilesDir(), "qrcode.png"));
    }

    /** Next, the QR way and OK on the wizard; the camera's result handed back to it. */
    private void scan(ActivityDetailList wizard) {
        // Next, then the once row of the ways dialog, then OK on the S1 tip; the wizard then asks
        // for the camera screen with a result.
        wizard.findViewById(R.id.detail_list_btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frequency_once_rl).performClick();
        dialogWithTitle(R.string.new_detail_S1_tip).findViewById(R.id.certain).performClick();
        Intent request = shadowOf(wizard).getNextStartedActivityForResult().intent;
        // Removes the same request from the plain started list, so later peeks on the wizard see
        // only the profile step.
        shadowOf(wizard).getNextStartedActivity();
        // The camera screen is built from the wizard's own request; its result code and intent are
        // then handed back as the system would.
        ActivityController<CaptureActivity> camera = Robolectric.buildActivity(CaptureActivity.class, request).setup();
        shadowOf(wizard).receiveResult(request, shadowOf(camera.get()).getResultCode(),
                shadowOf(camera.get()).getResultIntent());
        // Torn down so that each scan builds a fresh camera screen.
        camera.pause().stop().destroy();
    }

    @Test
    public void cupAlreadyBoundIsNotLinkedAgain() throws Exception {
        // The S1-S is bound as Kitchen, so choosing it must show already_bind followed by that
        // name, and no link is made.
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        ActivitySerchDevice search = searchFromTheDashboard();
        choose(search, CupRadio.MAC_S1S);

        assertEquals(account.app.getString(R.string.new_detail_already_bind) + "Kitchen", dialogTitle());
        assertFalse(MainActivity.blueConnected);
    }

    @Test
    public void afterCancelOrAFailedConnectNextOffersTheWaysAgain() throws Exception {
        // The S1 is bound as Desk, so scanning its code brings up a dialog naming Desk; Cancel
        // keeps the wizard open.
        cups.bindCup(CupRadio.MAC_S1, 0, "Desk");
        ActivityNewDevice models = TestAccounts.open(ActivityNewDevice.class, null);
        models.findViewById(R.id.new_device_rl_s1).performClick();
        ActivityDetailList wizard = next(models, ActivityDetailList.class);
        showCode("C8FD19000001");
        scan(wizard);
        assertTrue(dialogTitle().contains("Desk"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        // scan() starts with Next and the QR way of the dialog it opens; a cup that is not in range
        showCode("C8FD19000009");
        scan(wizard);
        // Advances the main looper 31 seconds, after which the failed connect dialog must be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(account.app.getString(R.string.test_detail_connect_fail2), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
        // The failed attempt leaves the stored MAC on the bound S1.
        assertEquals(CupRadio.MAC_S1, account.prefs.getString("BleMac"));
        wizard.findViewById(R.id.detail_list_btn_next).performClick();
        // Next still opens the ways dialog, so the wizard can be used again after the failure.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.frequency_once_rl).isShown());
    }

    /** The first-sync screen for the cup chosen in the search, once the name is typed in. */
    private ActivityCupSetting settingWithName(String mac, String cupName) throws Exception {
        ActivitySerchDevice search = searchFromTheDashboard();
        choose(search, mac);
        waitFor("the profile step", () -> shadowOf(search).peekNextStartedActivity() != null);
        // The screen is started by hand with a drinkGoal of 1800; this value later reaches the cup
        // and shows as 1800ml.
        ActivityController<ActivityCupSetting> settingScreen = TestAccounts.start(
                new Intent(account.app, ActivityCupSetting.class).putExtra("drinkGoal", 1800));
        ActivityCupSetting setting = settingScreen.get();
        // no name yet: the sync waits
        setting.findViewById(R.id.cup_setting_rl).performClick();
        // Syncing without a name only shows the no-name hint.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.cup_setting_tv_cup_name_no).getVisibility());

        setting.findViewById(R.id.cup_setting_rl_cup_name).performClick();
        // Pausing and stopping stand in for the naming screen covering this one. Restart and
        // resume after the save bring it back with the typed name.
        settingScreen.pause().stop();
        Intent naming = TestAccounts.next(setting);
        assertEquals(ActivityDeviceName.class.getName(), naming.getComponent().getClassName());
        ActivityController<ActivityDeviceName> nameScreen = TestAccounts.start(naming);
        ActivityDeviceName name = nameScreen.get();
        ((EditText) name.findViewById(R.id.darkSummaryEt)).setText(cupName);
        // The title's right button saves the name and finishes the naming screen.
        name.findViewById(R.id.base_title_right_btn).performClick();
        assertTrue(name.isFinishing());
        nameScreen.pause().stop().destroy();
        settingScreen.restart().resume();
        return setting;
    }

    @Test
    public void firstSyncNamesTheCupAndSendsUnitsAndGoal() throws Exception {
        ActivityCupSetting setting = settingWithName(CupRadio.MAC_S1S, "Office cup");
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        // Fahrenheit is chosen before the sync, so the cup has it once the goal has arrived.
        setting.findViewById(R.id.cup_setting_tv_fahrenheit).performClick();
        setting.findViewById(R.id.cup_setting_rl).performClick();

        waitFor("the goal on the cup", () -> cup.getGoal() == 1800);
        assertFalse(cup.isCelsius());
        waitFor("the goal screen", () -> shadowOf(setting).peekNextStartedActivity() != null);
        ActivityWaterDrink goal = next(setting, ActivityWaterDrink.class);
        assertEquals("1800ml", ((TextView) goal.findViewById(R.id.water_drink_tv_water)).getText().toString());
        // device_all holds a JSON array whose first object is the new cup, with its name and MAC;
        // device_type is 2 for the S1-S.
        JSONObject saved = new JSONArray(account.prefs.getString("device_all")).getJSONObject(0);
        assertEquals("Office cup", saved.getString("device_name"));
        assertEquals(CupRadio.MAC_S1S, saved.getString("BleMac"));
        assertEquals(2, account.prefs.getInt("device_type"));
        // Server side: the device list must contain the name, and qrcode_get with the account's
        // token must return the cup's MAC as info.
        waitFor("the cup on the server", () -> account.serverDevices().contains("Office cup"));
        assertEquals(CupRadio.MAC_S1S, account.ask("qrcode_get", "token",
                AccountManager.getInstance(account.app).getToken()).getString("info"));
        // Use on the goal screen leads back to MainActivity.
        goal.findViewById(R.id.water_drink_btn_use).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(goal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void s1WithoutItsAccessoryImageGetsItBeforeItsUnits() throws Exception {
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1);
        cup.eraseFile(0x3F5000);
        ActivityCupSetting setting = settingWithName(CupRadio.MAC_S1, "Desk");
        setting.findViewById(R.id.cup_setting_tv_ounce).performClick();
        setting.findViewById(R.id.cup_setting_rl).performClick();

        waitFor("the goal on the cup", () -> cup.getGoal() == 1800);
        assertFalse(cup.isMillilitre());
        // The try block closes the asset. The read count must equal available(), so a short read
        // fails the test instead of comparing zeros.
        try (InputStream accessory = account.app.getAssets().open("accessory.bin")) {
            byte[] expected = new byte[accessory.available()];
            assertEquals(expected.length, accessory.read(expected));
            assertArrayEquals(expected, cup.getFile(0x3F5000));
        }
        // device_type is 0 for an S1.
        assertEquals(0, account.prefs.getInt("device_type"));
    }

    /** The code as a black and white picture. */
    static BufferedImage image(BitMatrix code) {
        // One pixel per matrix cell, black where the cell is set and white elsewhere;
        // CupToolScreensTest uses it too.
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }
}
