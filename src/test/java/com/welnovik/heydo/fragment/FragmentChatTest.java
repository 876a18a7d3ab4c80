/*
 * Runs the conversation list of the trophy tab against the chat phones from ChatPhones. A test
 * first makes the other side act, with a message or a roster request, and waits until the a01
 * table holds the expected rows. Only then does it open the list, which shows those rows. openList
 * repeats the taps a user makes and waits for the adapter count. The checks then read row views,
 * the started Intent, the dialog, or the a01 and a03 tables, polling with waitFor wherever the
 * work is asynchronous.
 */
package com.welnovik.heydo.fragment;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityChat;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.ChatPhones;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The conversation list (the "chat" page of the trophy tab) against prosody and the HTTP stand-in:
 * messages and friend requests that arrived, opening a chat, answering a request, deleting a row.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentChatTest {
    private ChatPhones phones;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    /** The list as the user reaches it: the trophy tab, then the "chat" header; waits for rows. */
    private void openList(final int rows) throws Exception {
        main = phones.startMain();
        main.findViewById(R.id.trophy_linLa).performClick();
        settle();
        main.findViewById(R.id.act_cus_near).performClick();
        settle();
        // The list lives in the fragment tagged chat, and its RecyclerView is read only after both
        // taps have settled.
        list = main.getFragmentManager().findFragmentByTag("chat").getView().findViewById(R.id.dark_lv_chat);
        // Waits for the exact row count, so a later getChildAt(row) finds rows that are laid out.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    private String text(int row, int id) {
        // row is a child index, the visible position, which after a search differs from the row's
        // position in the full list.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String requestRows() {
        // Selects the a01 rows for alice's jid whose a0104 is '0'; the friend-request tests expect
        // such a row to appear and then vanish.
        return "a0101='" + jid(phones.alice) + "' and a0104='0'";
    }

    @Test
    public void messageOfAFriendOpensTheirChat() throws Exception {
        phones.says(phones.bob, "Drink up!");
        // The message must be stored before the list opens, since openList waits for exactly one
        // row.
        waitFor("the message", () -> rows("a01", null).size() == 1);
        openList(1);

        assertEquals(phones.bob, text(0, R.id.chatNameTv));
        assertEquals("Drink up!", text(0, R.id.chatMsgTv));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chatTip).getVisibility());
        // Clicking the row starts ActivityChat, with bob's full jid as user, his plain name as
        // showName and fragmentChat as from.
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(phones.bob), chat.getStringExtra("user"));
        assertEquals(phones.bob, chat.getStringExtra("showName"));
        assertEquals("fragmentChat", chat.getStringExtra("from"));
    }

    @Test
    public void acceptedFriendRequestMakesThemFriends() throws Exception {
        // Bob adding alice to his roster sends her a subscription request, which must arrive as
        // one a01 request row.
        phones.bob().getRoster().createEntry(jid(phones.alice), null, null);
        waitFor("the request", () -> rows("a01", requestRows()).size() == 1);
        openList(1);
        assertEquals(main.getString(R.string.str_entry_add_request), text(0, R.id.chatMsgTv));

        list.getChildAt(0).performClick();
        // certain is the dialog's accept button; accepting must make the subscription mutual on
        // bob's side.
        ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
        waitFor("the friendship on Bob's phone", () -> phones.bob().getRoster().getEntry(jid(phones.alice))
                .getType() == RosterPacket.ItemType.both);
        String friend = "a0305='" + jid(phones.alice) + "' and a0301='" + jid(phones.bob) + "' and a0303='both'";
        // Both sides of the answer are checked: the request row is gone, and an a03 row records
        // bob as alice's friend with subscription both.
        waitFor("the request answered", () -> rows("a01", requestRows()).isEmpty()
                && rows("a03", friend).size() == 1);
        // Either condition counts, since an emptied list may show only an empty adapter or the
        // no-message view.
        waitFor("the empty list", () -> list.getAdapter().getItemCount() == 0
                || main.findViewById(R.id.chat_no_message).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.add_friend_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedFriendRequestIsRefused() throws Exception {
        phones.bob().getRoster().createEntry(jid(phones.alice), null, null);
        waitFor("the request", () -> rows("a01", requestRows()).size() == 1);
        openList(1);

        list.getChildAt(0).performClick();
        // cancel refuses the request, so bob's entry ends with type none and no pending status,
        // and no a03 friend row is written.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        waitFor("the refusal on Bob's phone", () -> {
            RosterEntry entry = phones.bob().getRoster().getEntry(jid(phones.alice));
            return entry.getType() == RosterPacket.ItemType.none && entry.getStatus() == null;
        });
        waitFor("the request row gone", () -> rows("a01", requestRows()).isEmpty());
        assertTrue(rows("a03", null).isEmpty());
    }

    @Test
    public void swipeDeleteAfterASearchDeletesTheRowFound() throws Exception {
        phones.says(phones.bob, "Water time");
        // Each message is awaited before the next is sent, so carol's is certainly the newer one.
        waitFor("Bob's message", () -> rows("a01", null).size() == 1);
        phones.says(phones.carol, "Tea later?");
        waitFor("Carol's message", () -> rows("a01", null).size() == 2);
        openList(2);

        // Carol's conversation is the newer one, at the top; a search for nothing there, then
        // one that finds Bob's
        main.findViewById(R.id.chat_nosearch).performClick();
        EditText search = main.findViewById(R.id.chat_search_et);
        search.setText("coffee");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A search with no match first empties the list, so the following result must come from
        // searching again and not from the original rows.
        waitFor("no result", () -> list.getAdapter().getItemCount() == 0);
        search.setText("water");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waiting on the child count as well as the adapter count ensures the single row is laid
        // out before it is read; "water" finds "Water time", so the match ignores case.
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Water time", text(0, R.id.chatMsgTv));

        // the row's swipe menu: "Delete"
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The row's last child is the swipe menu's Delete. Position 0 here holds Bob's row, while
        // in the full list it holds Carol's, so the checks below show that the row found is the
        // one deleted.
        row.getChildAt(row.getChildCount() - 1).performClick();
        waitFor("Bob's conversation deleted", () -> rows("a01", "a0102='" + jid(phones.bob) + "'").isEmpty());
        assertEquals(1, rows("a01", "a0102='" + jid(phones.carol) + "'").size());
        // After the delete, the list shows Carol's conversation alone.
        waitFor("the list", () -> list.getChildCount() == 1);
        assertEquals("Tea later?", text(0, R.id.chatMsgTv));
    }
}
