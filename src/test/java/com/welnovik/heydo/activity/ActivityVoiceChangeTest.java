package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnovik.heydo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The voice screen the Mine tab opens for a C1. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVoiceChangeTest {
    private BoundCup bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    @Test
    public void choosingTheBoyVoiceSetsItOnTheCupAndConfirmingCloses() throws Exception {
        bound = BoundCup.connect(CupRadio.MAC_C1, 1);
        ActivityVoiceChange screen = bound.open(ActivityVoiceChange.class, null);

        BoundCup.tap(screen.findViewById(R.id.voice_boy));
        BoundCup.waitFor(() -> bound.app.getString(R.string.setSuccess).equals(BoundCup.dialogTitle()));
        assertEquals(1, bound.cup.getVoiceMode());
        assertEquals(1, bound.prefs.getInt("voice_mode"));

        BoundCup.confirm(null);
        assertTrue(screen.isFinishing());
    }
}
