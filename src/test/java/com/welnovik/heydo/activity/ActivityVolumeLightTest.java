package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.welnovik.heydo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The volume and light sliders the Mine tab opens for a C1. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVolumeLightTest {
    private BoundCup bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    @Test
    public void slidersSetTheCupsVolumeAndLightAndKeepItsOtherSettings() throws Exception {
        bound = BoundCup.connect(CupRadio.MAC_C1, 1);
        // as the main screen stores them from the cup's status
        bound.prefs.putInt("system_volume", bound.cup.getVolume());
        bound.prefs.putInt("led_luminance", bound.cup.getLedLuminance());
        bound.prefs.putBoolean("is_disturb_choose", true);
        ActivityVolumeLight screen = bound.open(ActivityVolumeLight.class, null);
        SeekBar volume = screen.findViewById(R.id.seek_bar_volume);
        assertEquals(bound.cup.getVolume() + 1, volume.getProgress());

        BoundCup.slide(volume, 9);
        BoundCup.waitFor(() -> bound.cup.getVolume() == 8 && bound.cup.isDisturbOn());
        BoundCup.slide((SeekBar) screen.findViewById(R.id.seek_bar_light), 21);
        BoundCup.waitFor(() -> bound.cup.getLedLuminance() == 20);
        assertEquals(8, bound.cup.getVolume());
        assertTrue(bound.cup.isDisturbOn());
        assertEquals(8, bound.prefs.getInt("system_volume"));
        assertEquals(20, bound.prefs.getInt("led_luminance"));
    }
}
