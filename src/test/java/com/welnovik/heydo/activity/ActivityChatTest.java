/*
 * Opens the chat screen with the extras the conversation list uses and checks what arrives on
 * Bob's connection for each kind of send: typed text, the remind and cheers buttons, emoji and big
 * emotions. It also checks Bob's reply and the stored conversation, a chat with the cup that stays
 * in the local table, and a send after the connection closes. Every message Bob receives is
 * gathered by one packet collector made in setUp, and bobReceives turns the next one into a
 * ChatMessage. UI work is flushed with settle or waited for with waitFor before views are
 * asserted.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screen as the conversation list opens it, against prosody: what Bob's phone receives
 * from the send button, the remind and cheers buttons and the emotion panel, his reply, the chat
 * with the cup (DouHua) and a send without a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {
    private ChatPhones phones;
    private PacketCollector bobGets;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
        // The collector is made before any test sends, so it holds every Message packet Bob's
        // connection receives from then on.
        bobGets = phones.bob().createPacketCollector(new PacketTypeFilter(Message.class));
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    /** Opened as FragmentChat opens a row (user, showName, from). */
    private ActivityChat open(String user, String showName) throws Exception {
        // Carries the user, the showName and "fragmentChat" as the from extra.
        Intent intent = new Intent(phones.app, ActivityChat.class);
        intent.putExtra("user", user);
        intent.putExtra("showName", showName);
        intent.putExtra("from", "fragmentChat");
        return TestAccounts.<ActivityChat>start(intent).get();
    }

    /** The next message Bob's phone receives, as the app's ChatMessage. */
    private ChatMessage bobReceives() {
        // Waits at most 10000 ms for the next message on Bob's connection.
        Message message = (Message) bobGets.nextResult(10000);
        // The sender may carry a resource after "/", so only the part before it is compared with
        // Alice's jid.
        assertEquals(jid(phones.alice), message.getFrom().split("/")[0]);
        // The XMPP body is parsed back into the app's ChatMessage so that its body and type can be
        // checked.
        return ChatMessage.parse(message.getBody());
    }

    private static String bubble(ListView list, int row, int id) {
        // row is an index among the list's child views.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void typedMessageReachesTheFriend() throws Exception {
        ActivityChat chat = open(jid(phones.bob), phones.bob);
        // The title shows the showName extra.
        assertEquals(phones.bob, ((TextView) chat.findViewById(R.id.base_title_tv)).getText().toString());

        ((EditText) chat.findViewById(R.id.actChatContent)).setText("Had your water?");
        chat.findViewById(R.id.actChatSendMsg).performClick();
        ChatMessage got = bobReceives();
        assertEquals("Had your water?", got.getBody());
        assertEquals(ChatMessage.MessageCallback.PLANTEXT, got.getType());
        ListView list = chat.findViewById(R.id.msg);
        waitFor("the own bubble", () -> list.getChildCount() == 1);
        assertEquals("Had your water?", bubble(list, 0, R.id.chat_item_self_msg));
        // The text box is empty after a send.
        assertEquals("", ((EditText) chat.findViewById(R.id.actChatContent)).getText().toString());

        // Bob answers: the reply shows on his side of the chat, already read
        phones.says(phones.bob, "Two glasses");
        waitFor("the reply", () -> list.getChildCount() == 2);
        assertEquals("Two glasses", bubble(list, 1, R.id.chat_item_other_msg));
        // Waits until the a01 row for Bob's jid has "0" in column a0105.
        waitFor("the conversation read", () -> "0".equals(rows("a01",
                "a0102='" + jid(phones.bob) + "'").get(0).get("a0105")));
    }

    @Test
    public void drinkRemindReachesTheFriend() throws Exception {
        ActivityChat chat = open(jid(phones.bob), phones.bob);
        // actChatSend is clicked before the remind button, the same order the cheers test uses.
        chat.findViewById(R.id.actChatSend).performClick();
        chat.findViewById(R.id.actChatDrinkRemind).performClick();

        ChatMessage got = bobReceives();
        // The remind is sent as the ":emo:21:" code with the BIG_EMOTION type.
        assertEquals(":emo:21:", got.getBody());
        assertEquals(ChatMessage.MessageCallback.BIG_EMOTION, got.getType());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ListView list = chat.findViewById(R.id.msg);
        waitFor("the remind bubble", () -> list.getChildCount() == 1);
        // The remind bubble is read from chat_item_self_msg2, not chat_item_self_msg.
        assertEquals(chat.getString(R.string.new_chat_remind), bubble(list, 0, R.id.chat_item_self_msg2));
    }

    @Test
    public void cheersInviteReachesTheFriend() throws Exception {
        ActivityChat chat = open(jid(phones.bob), phones.bob);
        chat.findViewById(R.id.actChatSend).performClick();
        chat.findViewById(R.id.actChatDrinkcheers).performClick();

        ChatMessage got = bobReceives();
        assertEquals(chat.getString(R.string.str_sendcheers_invite), got.getBody());
        // The cheers invite is sent as the string resource with the CHESS type.
        assertEquals(ChatMessage.MessageCallback.CHESS, got.getType());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emotionPanelInsertsEmojiAndSendsBigEmotions() throws Exception {
        ActivityChat chat = open(jid(phones.bob), phones.bob);
        chat.findViewById(R.id.actChatPlus).performClick();
        // settle lets the footer and pager finish showing before they are read.
        settle();
        ViewPager pager = chat.findViewById(R.id.chat_viewpager);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_footer).getVisibility());

        // first page: the small emoji go into the text box
        GridView emoji = (GridView) pager.getChildAt(0);
        shadowOf(emoji).performItemClick(0);
        settle();
        // The first emoji is inserted into the box as the bracketed text.
        assertEquals("[微笑]", ((EditText) chat.findViewById(R.id.actChatContent)).getText().toString());

        // the toolbar's second tab: the big emotions are sent at once
        ((ViewGroup) chat.findViewById(R.id.chat_pager_emoji_toolbar)).getChildAt(1).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        GridView big = null;
        // Pager children are searched for the grid whose first item is ":emo:40:"; the last match
        // wins, and big stays null if none matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (":emo:40:".equals(((GridView) pager.getChildAt(i)).getAdapter().getItem(0))) {
                big = (GridView) pager.getChildAt(i);
            }
        }
        shadowOf(big).performItemClick(0);
        settle();
        ChatMessage got = bobReceives();
        assertEquals(":emo:40:", got.getBody());
        assertEquals(ChatMessage.MessageCallback.BIG_EMOTION, got.getType());
        // Sending a big emotion hides the emotion footer.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_footer).getVisibility());
    }

    @Test
    public void chatWithTheCupIsKeptOnThePhone() throws Exception {
        // The "heydo" user opens the chat with the cup, whose presence shows as unavailable.
        ActivityChat chat = open("heydo", phones.app.getString(R.string.douhua_nickname));
        assertEquals(chat.getString(R.string.str_unavailable),
                ((TextView) chat.findViewById(R.id.base_title_presence)).getText().toString());

        ((EditText) chat.findViewById(R.id.actChatContent)).setText("Hello cup");
        chat.findViewById(R.id.actChatSendMsg).performClick();
        ListView list = chat.findViewById(R.id.msg);
        waitFor("the own bubble", () -> list.getChildCount() == 1);
        assertEquals("Hello cup", bubble(list, 0, R.id.chat_item_self_msg));
        // The sent text is stored as one a04 row for Alice's jid and "heydo".
        assertEquals(1, rows("a04", "a0401='" + jid(phones.alice) + "' and a0402='heydo'").size());
        // No message may reach Bob within 300 ms, because the chat with the cup is not sent to
        // him.
        assertEquals(null, bobGets.nextResult(300));
    }

    @Test
    public void sendWithoutConnectionSaysSo() throws Exception {
        ActivityChat chat = open(jid(phones.bob), phones.bob);
        // the network drops the login: a new connection is not logged in yet
        XmppManager.getInstance().closeConnection();

        ((EditText) chat.findViewById(R.id.actChatContent)).setText("Anyone there?");
        chat.findViewById(R.id.actChatSendMsg).performClick();
        settle();
        // A failed send shows the connection-error toast.
        assertEquals(chat.getString(R.string.str_connect_error), ShadowToast.getTextOfLatestToast());
        // rows with a null condition returns every a04 row, so an empty result means nothing was
        // stored.
        assertTrue(rows("a04", null).isEmpty());
    }
}
