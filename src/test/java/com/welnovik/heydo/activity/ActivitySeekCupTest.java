package com.welnovik.heydo.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.CupAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cup.CupRadio;

/**
 * The "find my cup" map of the "Me" tab. Nothing in the app records where the cup was lost (no
 * one sends LocationService's "notify:avoid:lost:location:start"), so the map has no place to show.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySeekCupTest {
    private CupAccount account;
    private ActivityController<ActivitySeekCup> screen;

    @Before
    public void setUp() throws Exception {
        account = new CupAccount();
        account.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        account.stop();
    }

    @Test
    public void withoutASavedPlaceTheMapSaysSo() throws Exception {
        screen = Robolectric.buildActivity(ActivitySeekCup.class, new Intent(account.app, ActivitySeekCup.class)).setup();
        assertNotNull(account.dialog(R.string.str_seekcup_bind_tip));
    }
}
