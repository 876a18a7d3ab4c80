/*
 * Checks the trophy tab's friends ranking with the two chat accounts from ChatPhones. A drink is
 * posted to the server for bob, the main screen is started and the tab is clicked. The ListView
 * rows are read once two of them exist. After the ranking, the tab copies the server roster into
 * local table a03, which the tests poll through TestAccounts.rows. The last test removes the
 * active network and expects an error dialog instead of a ranking.
 */
package com.welnovik.heydo.fragment;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityContactDetail;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The friends ranking (trophy tab) against the HTTP stand-in and prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTrophyTest {
    /**
     * Started before and stopped after each test.
     */
    private ChatPhones phones;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    /**
     * getChildAt counts laid-out children, so the index matches the rank only while the list shows
     * its first row at the top.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void friendsAreRankedByTheirWaterAndOpenAsFriends() throws Exception {
        // Befriended before the main screen starts, so the ranking request already finds the
        // friendship.
        phones.befriend();
        // Bob's app uploads a drink of today
        long now = System.currentTimeMillis() / 1000;
        // now is in seconds, the unit drink_time carries here; the 300 ml drink is timed today, so
        // it shows as bob's 300ml.
        TestAccounts.post("act", "upinfo", "data", "{\"user\":\"" + phones.bob + "\",\"data\":[{\"_id\":1,"
                + "\"drink_time\":" + now + ",\"drink_water\":300,\"drink_ppm\":20,\"mac\":\"C1:00\"}]}");
        MainActivity main = phones.startMain();
        main.findViewById(R.id.trophy_linLa).performClick();
        // Lets the tab switch and its queued work run before the list is looked up.
        settle();

        ListView ranking = main.getFragmentManager().findFragmentByTag("trophy").getView().findViewById(R.id.listView_rank);
        // Exactly two rows: bob and the logged-in alice.
        waitFor("the ranking", () -> ranking.getChildCount() == 2);
        // bob ranks first with 300 ml against alice's 0.
        assertEquals("1", text(ranking, 0, R.id.fragment_trophy_tv_rank));
        assertEquals(phones.bob, text(ranking, 0, R.id.fragment_trophy_tv_name));
        assertEquals("300ml", text(ranking, 0, R.id.fragment_trophy_tv_waterV));
        assertEquals("2", text(ranking, 1, R.id.fragment_trophy_tv_rank));
        assertEquals(phones.alice, text(ranking, 1, R.id.fragment_trophy_tv_name));
        assertEquals("0ml", text(ranking, 1, R.id.fragment_trophy_tv_waterV));

        // after the ranking the tab copies the server's roster (roster names are unset there)
        String bobRow = "a0301='" + jid(phones.bob) + "'";
        // The size check comes first, so get(0) never runs on an empty result; a null a0302 means
        // the copy left the roster name unset.
        waitFor("the roster copy", () -> rows("a03", bobRow).size() == 1
                && rows("a03", bobRow).get(0).get("a0302") == null);
        // Clicking bob's row starts the contact detail with his JID and the tab as its source.
        shadowOf(ranking).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(jid(phones.bob), intent.getStringExtra("user"));
        assertEquals("fragmentTrophy", intent.getStringExtra("from"));
        // The detail screen is built from that intent to check that it treats bob as a friend:
        // choose panel shown, add-friend button gone.
        ActivityController<ActivityContactDetail> detail = Robolectric.buildActivity(ActivityContactDetail.class, intent).setup();
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.detail_ll_choose).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.detail_btn_add_friend).getVisibility());
        // Ends the detail screen's lifecycle before the test returns.
        detail.pause().stop().destroy();
    }

    @Test
    public void friendsInARosterGroupStayInTheRosterCopy() throws Exception {
        phones.befriend();
        // bob is put in a roster group; the copy must still hold one row for him, with no name.
        phones.groupBob("Family");
        MainActivity main = phones.startMain();
        main.findViewById(R.id.trophy_linLa).performClick();
        settle();

        String bobRow = "a0301='" + jid(phones.bob) + "'";
        waitFor("the roster copy", () -> rows("a03", bobRow).size() == 1
                && rows("a03", bobRow).get(0).get("a0302") == null);
    }

    @Test
    public void withoutNetworkItSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) phones.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = phones.startMain();
        main.findViewById(R.id.trophy_linLa).performClick();
        settle();

        // The error appears as a dialog title rather than an empty ranking.
        assertEquals(main.getString(R.string.str_error_nonetwork), dialogTitle());
    }
}
