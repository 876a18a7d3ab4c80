/*
 * Logs a test account in, opens the main screen's Mine tab with the S1S cup, then clicks through
 * to the about, device and ppm screens, checking their text and the intents they start. Each step
 * follows one pattern: click, take the next intent the screen started with TestAccounts.next,
 * start that activity and assert on its views. tearDown stops the phone after each test.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The about and information screens the Mine tab and the drink page open. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {
    private TestAccounts phone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
        // The returned MainActivity is shared by every test as the screen the clicks start from.
        main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Casts the view to TextView, so the id must name a TextView on that screen.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheAppVersionAndOpensTheFeaturePage() throws Exception {
        main.findViewById(R.id.mine_rl_about_heydo).performClick();
        // The explicit type argument sets which activity class get() yields, here the about
        // screen.
        ActivityAboutHeydo about = TestAccounts.<ActivityAboutHeydo>start(TestAccounts.next(main)).get();
        // The expected text is the version string resource with "1.0" appended.
        assertEquals(about.getString(R.string.aboutHeydoVesion) + "1.0", text(about, R.id.heydoVersion));

        // Clicking row 0 of the about list must open the feature page checked below.
        shadowOf((ListView) about.findViewById(R.id.darkAboutLv)).performItemClick(0);
        ActivityWebShow page = TestAccounts.<ActivityWebShow>start(TestAccounts.next(about)).get();
        assertEquals(about.getString(R.string.functionIntroduction), text(page, R.id.base_title_tv));
        // The URL is the last one the WebView loaded, compared as an exact string including its
        // query.
        assertEquals("http://www.vendor.example/xawl.php?FUN&e=0&ertong=2",
                shadowOf((WebView) page.findViewById(R.id.info)).getLastLoadedUrl());
    }

    @Test
    public void deviceScreenShowsTheBoundCupAndOpensRenaming() throws Exception {
        main.findViewById(R.id.mine_rl_device).performClick();
        ActivityAboutLocal local = TestAccounts.<ActivityAboutLocal>start(TestAccounts.next(main)).get();
        assertEquals(CupRadio.MAC_S1S, text(local, R.id.local_tv_cup_mac));
        assertEquals("My cup", text(local, R.id.local_tv_cup_name));
        assertEquals(phone.app.getString(R.string.new_group_1), text(local, R.id.local_tv_grouping));
        // The expected firmware text comes from the cup found by the same MAC the device screen
        // shows.
        assertEquals(CupRadio.find(CupRadio.MAC_S1S).getFirmwareVersion(), text(local, R.id.local_tv_soft_version));

        local.findViewById(R.id.local_rl_cup_name).performClick();
        Intent rename = TestAccounts.next(local);
        assertEquals(ActivityDeviceName.class.getName(), rename.getComponent().getClassName());
        // The rename screen receives the current name under the "oldString" extra.
        assertEquals("My cup", rename.getStringExtra("oldString"));
    }

    @Test
    public void ppmPageCloses() throws Exception {
        // The ppm page is started from an explicit intent rather than through a click.
        ActivityAboutPpm ppm = TestAccounts.<ActivityAboutPpm>start(new Intent(main, ActivityAboutPpm.class)).get();
        ppm.findViewById(R.id.ppm_close).performClick();
        assertTrue(ppm.isFinishing());
    }
}
