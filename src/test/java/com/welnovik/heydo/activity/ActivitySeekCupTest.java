package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static org.junit.Assert.assertNotNull;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;

/**
 * The "find my cup" map of the "Me" tab. Nothing in the app records where the cup was lost (no
 * one sends LocationService's "notify:avoid:lost:location:start"), so the map has no place to show.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySeekCupTest {
    private TestAccounts account;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        account.startBluetooth().bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
    }

    @After
    public void tearDown() {
        account.stop();
    }

    @Test
    public void withoutASavedPlaceTheMapSaysSo() throws Exception {
        TestAccounts.open(ActivitySeekCup.class, null);
        assertNotNull(dialogWithTitle(R.string.str_seekcup_bind_tip));
    }
}
