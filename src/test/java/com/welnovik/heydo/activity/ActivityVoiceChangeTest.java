package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The voice screen the Mine tab opens for a C1. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVoiceChangeTest {
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    @Test
    public void choosingTheBoyVoiceSetsItOnTheCupAndConfirmingCloses() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_C1, 1);
        ActivityVoiceChange screen = TestAccounts.open(ActivityVoiceChange.class, null);

        tap(screen.findViewById(R.id.voice_boy));
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        assertEquals(1, bound.cup.getVoiceMode());
        assertEquals(1, bound.prefs.getInt("voice_mode"));

        confirm(null);
        assertTrue(screen.isFinishing());
    }
}
