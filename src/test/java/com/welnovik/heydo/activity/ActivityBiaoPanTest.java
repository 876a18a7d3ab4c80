package com.welnovik.heydo.activity;

import static com.welnovik.heydo.main.CupAccount.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.CupAccount;
import com.welnovik.heydo.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * The watch-face page of the "Me" tab (connected S1S): the server's faces, one sent to the cup.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBiaoPanTest {
    private CupAccount account;
    private ActivityController<MainActivity> main;
    private ActivityController<ActivityBiaoPan> screen;

    @Before
    public void setUp() throws Exception {
        account = new CupAccount();
        account.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        main = account.startMainConnected();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        main.pause().stop().destroy();
        account.stop();
    }

    @Test
    public void chosenFaceIsWrittenToTheCupAndShown() throws Exception {
        screen = Robolectric.buildActivity(ActivityBiaoPan.class, new Intent(account.app, ActivityBiaoPan.class)).setup();
        GridView grid = screen.get().findViewById(R.id.gridview);
        waitFor("the faces", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor("the success", () -> account.dialog(R.string.setSuccess) != null);
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        assertNotNull(cup.getFile(account.prefs.getInt("last_biao_pan_address") * 32768));
    }
}
