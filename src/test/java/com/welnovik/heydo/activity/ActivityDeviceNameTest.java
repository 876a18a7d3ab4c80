package com.welnovik.heydo.activity;

import static com.welnovik.heydo.main.CupAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.CupAccount;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cup.CupRadio;

/**
 * Renaming a bound cup from its page (extra "oldString": the current name), over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceNameTest {
    private CupAccount account;
    private ActivityController<MainActivity> main;
    private ActivityController<ActivityDeviceName> screen;

    @Before
    public void setUp() throws Exception {
        account = new CupAccount();
        account.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        JSONArray devices = new JSONArray(account.prefs.getString("device_all"));
        devices.put(new JSONObject(devices.getJSONObject(0).toString()).put("device_name", "Kid")
                .put("BleMac", CupRadio.MAC_C1).put("device_type", 1));
        account.prefs.putString("device_all", devices.toString());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screen = Robolectric.buildActivity(ActivityDeviceName.class,
                new Intent(account.app, ActivityDeviceName.class).putExtra("oldString", "Kitchen")).setup();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
        account.stop();
    }

    private void save(String name) {
        ((EditText) screen.get().findViewById(R.id.darkSummaryEt)).setText(name);
        screen.get().findViewById(R.id.base_title_right_btn).performClick();
    }

    @Test
    public void newNameIsKeptHereAndOnTheServer() throws Exception {
        save("Kettle");
        assertTrue(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Kettle", account.prefs.getString("device_name"));
        assertEquals("Kettle", ((DeviceInfo) main.get().getSideAdapter().getChild(0, 0)).getDeviceName());
        waitFor("the name on the server", () -> account.serverDevices().contains("Kettle"));
    }

    @Test
    public void takenOrTooLongNamesAreRefused() throws Exception {
        save("Kid");
        assertNotNull(account.dialog(R.string.new_device_name_tip));
        // 17 bytes in UTF-8
        save("水杯水杯水杯ab");
        assertNotNull(account.dialog(R.string.new_group_name_long));
        assertFalse(screen.get().isFinishing());
        assertEquals("Kitchen", account.prefs.getString("device_name"));
    }
}
