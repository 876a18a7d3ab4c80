/*
 * Starts the chat accounts through ChatPhones before each test, opens the add-friend screen and
 * drives its user search, its nearby list and its location check. Search and nearby results arrive
 * asynchronously, so each check first waits with waitFor and then asserts. Started activities are
 * read from the Robolectric shadow of the screen, and tearDown stops the phones after each test.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.CacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The add-friend screen (the main screen's second share button) against the HTTP stand-in: the
 * user search and the people nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddContentTest {
    private ChatPhones phones;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    private ActivityAddContent open() throws Exception {
        // Opens the screen with null as the second argument.
        return TestAccounts.open(ActivityAddContent.class, null);
    }

    @Test
    public void searchOpensTheUserFound() throws Exception {
        ActivityAddContent add = open();
        // The search box is used only after the chat_nosearch view is clicked.
        add.findViewById(R.id.chat_nosearch).performClick();
        EditText search = add.findViewById(R.id.chat_search_et);
        // Prefixing "nobody" gives a name that matches no user, so the not-found view must appear
        // and no activity may start.
        search.setText("nobody" + phones.bob);
        // Only the key-down Enter event is dispatched, and it alone starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View notFound = add.findViewById(R.id.add_friend_not_found);
        waitFor("not found", () -> notFound.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(add).getNextStartedActivity());

        search.setText(phones.bob);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // A one-element array lets the lambda store the intent, since a lambda may only capture
        // effectively final locals.
        Intent[] detail = new Intent[1];
        waitFor("the search result", () -> (detail[0] = shadowOf(add).getNextStartedActivity()) != null);
        assertEquals(ActivityContactDetail.class.getName(), detail[0].getComponent().getClassName());
        assertEquals(jid(phones.bob), detail[0].getStringExtra("user"));
        // A successful search hides the not-found view again.
        assertEquals(View.GONE, notFound.getVisibility());
    }

    @Test
    public void peopleNearbyAreListed() throws Exception {
        // Bob is placed nearby before the screen opens, so its first load lists him.
        phones.bobNearby();
        ActivityAddContent add = open();

        ListView nearby = add.findViewById(R.id.add_friend_near);
        waitFor("the people nearby", () -> nearby.getChildCount() == 1);
        assertEquals(phones.bob, ((TextView) nearby.getChildAt(0).findViewById(R.id.chatNameTv)).getText().toString());
        // Bob's distance shows as "2km" in the row's time field.
        assertEquals("2km", ((TextView) nearby.getChildAt(0).findViewById(R.id.chatTimeTv)).getText().toString());
        shadowOf(nearby).performItemClick(0);
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(jid(phones.bob), detail.getStringExtra("user"));
        // An item clicked in the nearby list passes "MainActivity" as the "from" extra.
        assertEquals("MainActivity", detail.getStringExtra("from"));
    }

    @Test
    public void withoutALocationItAsksForOne() throws Exception {
        // a fresh install: HdStartActivity keeps "1" until LocationService has a fix
        CacheStore.getInstance(phones.app).putString("lat", "1");
        CacheStore.getInstance(phones.app).putString("lng", "1");
        ActivityAddContent add = open();

        // With lat and lng at "1" the screen shows the location-failure dialog.
        assertEquals(add.getString(R.string.str_loc_fail_tip_res), dialogTitle());
        boolean asked = false;
        for (Intent intent : shadowOf(phones.app).getBroadcastIntents()) {
            // The |= keeps asked true once any broadcast carries the location-start action,
            // whatever its position in the list.
            asked |= "notify:location:start".equals(intent.getAction());
        }
        assertTrue(asked);
    }
}
