/*
 * Logs in, opens the Mine tab with the S1S cup connected, then opens the watch-face page, picks a
 * face and checks that it reached the cup. The grid fills asynchronously, so the test waits for
 * the faces before clicking and waits for the success dialog before checking the cup.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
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
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        main = account.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
    }

    @After
    public void tearDown() {
        account.stop();
    }

    @Test
    public void chosenFaceIsWrittenToTheCupAndShown() throws Exception {
        // The watch-face row must be visible for the S1S before it is clicked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_rl_biao_pan).getVisibility());
        main.findViewById(R.id.mine_rl_biao_pan).performClick();
        ActivityBiaoPan screen = TestAccounts.<ActivityBiaoPan>start(TestAccounts.next(main)).get();
        GridView grid = screen.findViewById(R.id.gridview);
        // Waits for at least two faces so that position 1 exists.
        waitFor("the faces", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);

        // Passes the view the adapter builds for position 1, with position 1 and id 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor("the success", () -> dialogWithTitle(R.string.setSuccess) != null);
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        // The saved address times 32768 gives the cup offset where the face file must be; for
        // example address 3 gives 98304.
        assertNotNull(cup.getFile(account.prefs.getInt("last_biao_pan_address") * 32768));
    }
}
