/*
 * Renames a bound cup through ActivityDeviceName while MainActivity runs under it. setUp logs in,
 * binds an S1-S named Kitchen, then adds a copy of that device_all entry named Kid with another
 * MAC and device_type 1, so a taken name exists before main starts and the screen opens. save
 * types a name and presses the title's right button; a good name finishes the screen and reaches
 * the device_name preference, main's side list and the server, while a taken or too long one only
 * shows a dialog.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DeviceInfo;
import com.welnovik.heydo.task.TestAccounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/**
 * Renaming a bound cup from its page (extra "oldString": the current name), over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceNameTest {
    private TestAccounts account;
    private MainActivity main;
    private ActivityDeviceName screen;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        TestCups cups = account.startBluetooth();
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // device_all holds a JSON array of cups; the second entry is copied from the first, so
        // only name, MAC and type differ.
        JSONArray devices = new JSONArray(account.prefs.getString("device_all"));
        devices.put(new JSONObject(devices.getJSONObject(0).toString()).put("device_name", "Kid")
                .put("BleMac", CupRadio.MAC_C1).put("device_type", 1));
        account.prefs.putString("device_all", devices.toString());
        // Main starts after device_all is rewritten, so it reads the two-cup list.
        main = cups.startMain().get();
        screen = TestAccounts.open(ActivityDeviceName.class, new Intent().putExtra("oldString", "Kitchen"));
    }

    @After
    public void tearDown() {
        account.stop();
    }

    private void save(String name) {
        ((EditText) screen.findViewById(R.id.darkSummaryEt)).setText(name);
        screen.findViewById(R.id.base_title_right_btn).performClick();
    }

    @Test
    public void newNameIsKeptHereAndOnTheServer() throws Exception {
        save("Kettle");
        assertTrue(screen.isFinishing());
        // Runs the main looper so posted updates reach the preference and main's side adapter
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Kettle", account.prefs.getString("device_name"));
        assertEquals("Kettle", ((DeviceInfo) main.getSideAdapter().getChild(0, 0)).getDeviceName());
        waitFor("the name on the server", () -> account.serverDevices().contains("Kettle"));
    }

    @Test
    public void takenOrTooLongNamesAreRefused() throws Exception {
        save("Kid");
        assertNotNull(dialogWithTitle(R.string.new_device_name_tip));
        // 17 bytes in UTF-8
        save("水杯水杯水杯ab");
        assertNotNull(dialogWithTitle(R.string.new_group_name_long));
        assertFalse(screen.isFinishing());
        assertEquals("Kitchen", account.prefs.getString("device_name"));
    }
}
