/*
 * Logs an account in, links a C1 through the Mine tab, opens the voice screen from its voice row
 * and checks that choosing the boy voice reaches both the cup and the stored preferences. setUp
 * and tearDown bracket each test with logIn and stop on the same TestAccounts.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/** The voice screen the Mine tab opens for a C1, the cup as it starts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVoiceChangeTest {
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void choosingTheBoyVoiceSetsItOnTheCupAndConfirmingCloses() throws Exception {
        TestCups bound = phone.startBluetooth();
        MainActivity main = bound.openMine(CupRadio.MAC_C1, 1);
        // The voice row must be visible for a C1. Clicking it queues the voice screen, which
        // TestAccounts.next reads back and start launches.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_rl_voice_change).getVisibility());
        main.findViewById(R.id.mine_rl_voice_change).performClick();
        ActivityVoiceChange screen = TestAccounts.<ActivityVoiceChange>start(TestAccounts.next(main)).get();

        tap(screen.findViewById(R.id.voice_boy));
        // The voice reaches the cup asynchronously, so the success dialog is awaited before the
        // cup is read.
        waitFor(() -> bound.app.getString(R.string.setSuccess).equals(dialogTitle()));
        // The boy voice is mode 1, both on the cup and under voice_mode.
        assertEquals(1, bound.cup.getVoiceMode());
        assertEquals(1, bound.prefs.getInt("voice_mode"));

        // Confirming the success dialog closes the voice screen.
        confirm(null);
        assertTrue(screen.isFinishing());
    }
}
