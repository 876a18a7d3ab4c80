/*
 * Drives Alice's social screens under Robolectric against a chat setup that ChatPhones starts
 * before each test and stops after it, so no state carries from one test to the next. Each test
 * seeds that backend with a friendship, a roster group, a location or likes. It then opens one
 * screen through TestAccounts, polls with waitFor until the list holds the expected number of
 * rows, and reads row text by view id. A row tap is checked through the next started intent, which
 * must name ActivityContactDetail with Bob's jid and the screen's own origin tag. Likes are
 * planted by reflection straight into the backend's account state.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.fragment.FragmentNear;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Alice's contact list, the people near her, who liked her and the system notices, against the
 * HTTP stand-in and prosody. Nothing in the app opens these screens any more: each is started as
 * its manifest entry (or, for the nearby list, the old tab listener) starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
    /**
     * Started fresh in setUp and stopped in tearDown; it supplies the user names, the API backend
     * and the seeding helpers.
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
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the row has no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the runtime class
     * itself, so a field inherited from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The screen started Bob's detail screen, saying where from. */
    private void opensBobsDetail(Activity screen, String from) throws Exception {
        // The intent the screen started most recently; the three assertions fix the target class
        // and the two extras the detail screen reads.
        Intent detail = TestAccounts.next(screen);
        assertEquals(ActivityContactDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(jid(phones.bob), detail.getStringExtra("user"));
        assertEquals(from, detail.getStringExtra("from"));
    }

    /** A like from this user to Alice, kept as the server keeps one (the app sends none), minutes ago. */
    @SuppressWarnings("unchecked")
    private void likedBy(String user, long minutes) throws Exception {
        // Walks api.st.accounts, a map keyed by user name, to Alice's account object; if she has
        // none, get returns null and the field read below fails.
        Object alice = ((Map<String, ?>) field(field(phones.api, "st"), "accounts")).get(phones.alice);
        // The nested Like type is built from the liker's name and a time in epoch seconds.
        Constructor<?> like = Class.forName("apiserver.State$Like").getDeclaredConstructor(String.class, long.class);
        like.setAccessible(true);
        // Milliseconds divided by 1000, less minutes times 60: 90 minutes gives now minus 5400
        // seconds.
        long time = System.currentTimeMillis() / 1000 - minutes * 60;
        ((List<Object>) field(alice, "likes")).add(like.newInstance(user, time));
    }

    @Test
    public void contactsListFriendsByLetterAndOpenThem() throws Exception {
        phones.befriend();
        ActivityContact contacts = TestAccounts.open(ActivityContact.class, null);

        ExpandableListView list = contacts.findViewById(R.id.ELContact);
        // Two children are expected, the group header at 0 and Bob's row at 1; the list fills
        // asynchronously, so waitFor polls.
        waitFor("the friends", () -> list.getChildCount() == 2);
        assertEquals("#", text(list.getChildAt(0), R.id.dark_act_contact_group_tv));
        assertEquals(phones.bob, text(list.getChildAt(1), R.id.act_contact_tv_name));
        // Position 1 is Bob's row, because position 0 is the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        opensBobsDetail(contacts, "contact");
    }

    @Test
    public void contactsListFriendsInARosterGroup() throws Exception {
        phones.befriend();
        // Putting Bob in a roster group must not hide him: he still shows as child 1.
        phones.groupBob("Family");
        ActivityContact contacts = TestAccounts.open(ActivityContact.class, null);

        ExpandableListView list = contacts.findViewById(R.id.ELContact);
        waitFor("the friends", () -> list.getChildCount() == 2);
        assertEquals(phones.bob, text(list.getChildAt(1), R.id.act_contact_tv_name));
    }

    @Test
    public void nearbyTabListsPeopleNearAndOpensThem() throws Exception {
        phones.bobNearby();
        MainActivity main = phones.startMain();
        // The fragment is added by hand with a tag so findFragmentByTag can reach it; settle lets
        // the commit and the view creation run.
        main.getFragmentManager().beginTransaction().replace(R.id.myCenter, new FragmentNear(), "near").commit();
        settle();

        Fragment near = main.getFragmentManager().findFragmentByTag("near");
        ListView list = near.getView().findViewById(R.id.dark_near_lv);
        waitFor("the people nearby", () -> list.getChildCount() == 1);
        assertEquals(phones.bob, text(list.getChildAt(0), R.id.chatNameTv));
        // The distance label comes from the location that bobNearby stored.
        assertEquals("2km", text(list.getChildAt(0), R.id.chatTimeTv));
        shadowOf(list).performItemClick(0);
        // Here the origin extra is the hosting activity's name, not the fragment's.
        opensBobsDetail(main, "MainActivity");
    }

    @Test
    public void likesListWhoLikedMeNewestFirst() throws Exception {
        // Bob liked 90 minutes ago and Carol 3*24*60-60 = 4260 minutes (71 hours) ago, so Bob's
        // like is newer and must be listed first.
        likedBy(phones.bob, 90);
        likedBy(phones.carol, 3 * 24 * 60 - 60);
        ActivityLike likes = TestAccounts.open(ActivityLike.class, null);

        ListView list = likes.findViewById(R.id.like_listView);
        waitFor("the likes", () -> list.getChildCount() == 2);
        assertEquals(phones.bob, text(list.getChildAt(0), R.id.activity_like_name));
        assertEquals("2小时前", text(list.getChildAt(0), R.id.activity_like_hour));
        assertEquals(phones.carol, text(list.getChildAt(1), R.id.activity_like_name));
        assertEquals("3天前", text(list.getChildAt(1), R.id.activity_like_hour));
    }

    @Test
    public void systemNoticesAreListedAndBackCloses() throws Exception {
        ActivitySystemInform notices = TestAccounts.open(ActivitySystemInform.class, null);

        ListView list = notices.findViewById(R.id.activitySysInfoLv);
        // There is no waitFor here, so all four rows must exist as soon as open returns.
        assertEquals(4, list.getChildCount());
        // The fourth row's title and time both end with its index, 3.
        assertEquals("HeyDo 6.4.2主要更新:3", text(list.getChildAt(3), R.id.title));
        assertEquals("08月04日3", text(list.getChildAt(3), R.id.time));
        // The back arrow finishes the activity.
        notices.findViewById(R.id.arrowTv).performClick();
        assertTrue(notices.isFinishing());
    }
}
