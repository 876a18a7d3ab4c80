/*
 * Checks that each slider on the C1 volume and light screen changes only its own value on a linked
 * virtual cup, and stores it on the phone.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.slide;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The volume and light sliders the Mine tab opens for a C1. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVolumeLightTest {
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    @Test
    public void slidersSetTheCupsVolumeAndLightAndKeepItsOtherSettings() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_C1, 1);
        // as the main screen stores them from the cup's status
        bound.prefs.putInt("system_volume", bound.cup.getVolume());
        // Do not disturb is stored as on, so the test can show that changing the volume leaves it
        // on at the cup.
        bound.prefs.putInt("led_luminance", bound.cup.getLedLuminance());
        bound.prefs.putBoolean("is_disturb_choose", true);
        ActivityVolumeLight screen = TestAccounts.open(ActivityVolumeLight.class, null);
        SeekBar volume = screen.findViewById(R.id.seek_bar_volume);
        // The slider runs one above the cup's value: a cup volume v shows as progress v + 1.
        assertEquals(bound.cup.getVolume() + 1, volume.getProgress());

        // Progress 9 gives volume 9 − 1 = 8; the wait also requires do not disturb to still be on
        // at the cup.
        slide(volume, 9);
        waitFor(() -> bound.cup.getVolume() == 8 && bound.cup.isDisturbOn());
        // Same offset for light: progress 21 gives luminance 20.
        slide((SeekBar) screen.findViewById(R.id.seek_bar_light), 21);
        waitFor(() -> bound.cup.getLedLuminance() == 20);
        // Checked again after the light change, so the second send must not have reset the volume
        // or do not disturb.
        assertEquals(8, bound.cup.getVolume());
        assertTrue(bound.cup.isDisturbOn());
        assertEquals(8, bound.prefs.getInt("system_volume"));
        assertEquals(20, bound.prefs.getInt("led_luminance"));
    }
}
