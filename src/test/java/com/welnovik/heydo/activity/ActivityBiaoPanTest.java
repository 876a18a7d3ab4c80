package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * The watch-face page of the "Me" tab (connected S1S): the server's faces, one sent to the cup.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBiaoPanTest {
    private TestAccounts account;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        TestCups cups = account.startBluetooth();
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        cups.startMainConnected();
    }

    @After
    public void tearDown() {
        account.stop();
    }

    @Test
    public void chosenFaceIsWrittenToTheCupAndShown() throws Exception {
        ActivityBiaoPan screen = TestAccounts.open(ActivityBiaoPan.class, null);
        GridView grid = screen.findViewById(R.id.gridview);
        waitFor("the faces", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor("the success", () -> dialogWithTitle(R.string.setSuccess) != null);
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        assertNotNull(cup.getFile(account.prefs.getInt("last_biao_pan_address") * 32768));
    }
}
