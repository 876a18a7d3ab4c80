/*
 * Drives the contact detail screen under Robolectric against chat connections that ChatPhones
 * starts before each test and stops after it, with Alice as the app's sender and Bob as the
 * contact. Each test opens Bob's detail through openBob, which waits until the username view shows
 * Bob, then clicks a control and checks up to three places: toasts and started intents in the app,
 * rows of table a03 and the ranking text from TestAccounts.post, and packets that arrive on Bob's
 * own connection. bobGets is made in setUp, before any screen opens, and bobReceives parses the
 * next message from it into a ChatMessage.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A contact's detail screen against prosody and the HTTP stand-in: asking for a friendship,
 * deleting a friend, the memo name, remind, emotions and cheers sent to the friend, the friend's
 * drink habit.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityContactDetailTest {
    /**
     * Made fresh in setUp and stopped in tearDown; phones.alice and phones.bob are plain user
     * names, and jid turns them into the addresses that packets and roster entries are compared
     * with.
     */
    private ChatPhones phones;
    /**
     * Collects Message packets on Bob's connection from setUp on; bobReceives takes them in
     * arrival order, so a test that triggers two sends reads them in that order.
     */
    private PacketCollector bobGets;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
        bobGets = phones.bob().createPacketCollector(new PacketTypeFilter(Message.class));
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    /** Bob's detail, opened as the trophy list (or the nearby list: "MainActivity") opens it. */
    private ActivityContactDetail openBob(String from) throws Exception {
        Intent intent = new Intent(phones.app, ActivityContactDetail.class);
        intent.putExtra("user", jid(phones.bob));
        intent.putExtra("from", from);
        final ActivityContactDetail detail = TestAccounts.<ActivityContactDetail>start(intent).get();
        // The username view is filled later, so returning before it shows Bob would let callers
        // check visibility on a screen that has not loaded.
        waitFor("the profile", () -> phones.bob.equals(text(detail, R.id.detail_tv_username)));
        return detail;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ChatMessage bobReceives() {
        // Waits up to 10 s; Smack's nextResult returns null on timeout, and getBody then throws,
        // so a missing message fails the test with a NullPointerException.
        Message message = (Message) bobGets.nextResult(10000);
        return ChatMessage.parse(message.getBody());
    }

    /** Alice's friends in the ranking the server gives her app. */
    private String rankingOfAlice() {
        // Returns the raw response text, so callers only check whether Bob's name appears anywhere
        // in it.
        return TestAccounts.post("act", "userinfo", "type", "get", "date", "all", "username", phones.alice);
    }

    @Test
    public void withoutAUserTheScreenClosesAndIsDestroyed() throws Exception {
        // the system destroys a screen that finished in onCreate without starting it
        ActivityController<ActivityContactDetail> detail = Robolectric.buildActivity(ActivityContactDetail.class).create();
        assertTrue(detail.get().isFinishing());
        detail.destroy();
    }

    @Test
    public void friendRequestIsSentAndAnswered() throws Exception {
        // A second collector, for Presence packets, made before the click so the subscribe request
        // is caught.
        PacketCollector requests = phones.bob().createPacketCollector(new PacketTypeFilter(Presence.class));
        ActivityContactDetail detail = openBob("MainActivity");
        // Opened from the nearby list with no friendship, the add button shows and the choice row
        // is hidden; deletedFriendIsGoneEverywhere checks the reverse for a friend.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_btn_add_friend).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_ll_choose).getVisibility());

        detail.findViewById(R.id.detail_btn_add_friend).performClick();
        // The success toast marks the server's answer; the packet, ranking and table checks come
        // only after it.
        waitFor("the answer", () -> detail.getString(R.string.add_friend_success).equals(ShadowToast.getTextOfLatestToast()));
        Presence request;
        // Other presence types may also reach Bob, so packets are skipped until a subscribe one; a
        // timeout returns null and fails on getType.
        do {
            request = (Presence) requests.nextResult(10000);
        } while (request.getType() != Presence.Type.subscribe);
        assertEquals(jid(phones.alice), request.getFrom());
        assertTrue(rankingOfAlice().contains(phones.bob));
        // One where-clause for Alice's row about Bob, reused by the wait below so the same row is
        // checked before and after Bob accepts.
        String bobRow = "a0305='" + jid(phones.alice) + "' and a0301='" + jid(phones.bob) + "'";
        assertEquals("from", rows("a03", bobRow).get(0).get("a0303"));
        assertEquals(phones.bob, rows("a03", bobRow).get(0).get("a0302"));

        // Bob's phone accepts, as his conversation list does
        Presence accept = new Presence(Presence.Type.subscribed);
        accept.setTo(jid(phones.alice));
        phones.bob().sendPacket(accept);
        // The a03 row and the roster on the app's XmppManager connection each have to reach both;
        // they are polled one after the other.
        waitFor("the friendship", () -> "both".equals(rows("a03", bobRow).get(0).get("a0303")));
        waitFor("the friendship on the server", () -> XmppManager.getInstance().getConnection().getRoster()
                .getEntry(jid(phones.bob)).getType() == RosterPacket.ItemType.both);
    }

    @Test
    public void deletedFriendIsGoneEverywhere() throws Exception {
        // befriend sets up the friendship first, so the screen opened from "fragmentTrophy" shows
        // the friend controls.
        phones.befriend();
        ActivityContactDetail detail = openBob("fragmentTrophy");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_ll_choose).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_btn_add_friend).getVisibility());

        // The title bar's right button opens the delete dialog, whose title is formatted with
        // Bob's name.
        detail.findViewById(R.id.base_title_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.act_detail_delete_title, phones.bob),
                ((TextView) dialog.findViewById(R.id.act_detail_delete_tv_title)).getText().toString());
        dialog.findViewById(R.id.act_detail_delete_tv_remove).performClick();
        // Deleting ends by finishing the screen; the toast, table and ranking checks run only once
        // that is seen.
        waitFor("the screen to close", detail::isFinishing);
        assertEquals(detail.getString(R.string.delete_friend_success), ShadowToast.getTextOfLatestToast());
        // Passing null as the condition checks the a03 table as a whole rather than Bob's row.
        assertTrue(rows("a03", null).isEmpty());
        assertFalse(rankingOfAlice().contains(phones.bob));
        // Bob's roster may drop Alice or keep her with type none; either counts as told.
        waitFor("Bob's phone told", () -> phones.bob().getRoster().getEntry(jid(phones.alice)) == null
                || phones.bob().getRoster().getEntry(jid(phones.alice)).getType() == RosterPacket.ItemType.none);
    }

    @Test
    public void memoNameRenamesTheFriend() throws Exception {
        phones.befriend();
        ActivityContactDetail detail = openBob("fragmentTrophy");

        detail.findViewById(R.id.detail_tv_nickname).performClick();
        // ActivityMemoName is run by hand here: it is built from the started intent, and its
        // result is fed back into the detail screen through receiveResult, as the system would on
        // return.
        Intent memo = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMemoName.class.getName(), memo.getComponent().getClassName());
        ActivityController<ActivityMemoName> editor = Robolectric.buildActivity(ActivityMemoName.class, memo).setup();
        EditText name = editor.get().findViewById(R.id.darkSummaryEt);
        assertEquals(phones.bob, name.getText().toString());
        name.setText("Bobby");
        editor.get().findViewById(R.id.base_title_right_btn).performClick();
        // Saving finishes the editor; its result code and intent are read from its shadow before
        // it is destroyed.
        assertTrue(editor.get().isFinishing());
        shadowOf(detail).receiveResult(memo, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        editor.destroy();

        // The rename is saved in the background; after the toast the nickname view, column a0302
        // of Bob's a03 row and the roster name must all be "Bobby".
        waitFor("the memo saved", () -> detail.getString(R.string.str_change_memo_success_tip)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bobby", text(detail, R.id.detail_tv_nickname));
        assertEquals("Bobby", rows("a03", "a0301='" + jid(phones.bob) + "'").get(0).get("a0302"));
        assertEquals("Bobby", XmppManager.getInstance().getConnection().getRoster().getEntry(jid(phones.bob)).getName());
    }

    @Test
    public void remindAndEmotionsReachTheFriend() throws Exception {
        phones.befriend();
        ActivityContactDetail detail = openBob("fragmentTrophy");

        // The remind icon sends a fixed body to Bob, then opens the chat with the full address as
        // user and the plain name as showName.
        detail.findViewById(R.id.detail_imv_remind).performClick();
        assertEquals(":emo:21:", bobReceives().getBody());
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(phones.bob), chat.getStringExtra("user"));
        assertEquals(phones.bob, chat.getStringExtra("showName"));

        // the emotion grid: the 14th picture is the first of the paired ones
        detail.findViewById(R.id.detail_imv_emoji).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.emoji_grid);
        // Item positions start at 0, so 13 is the 14th picture; its message is typed BIG_EMOTION.
        shadowOf(grid).performItemClick(13);
        ChatMessage emotion = bobReceives();
        assertEquals(":emo:59@60:", emotion.getBody());
        assertEquals(ChatMessage.MessageCallback.BIG_EMOTION, emotion.getType());
    }

    @Test
    public void cheersNeedsAConnectedCup() throws Exception {
        phones.befriend();
        ActivityContactDetail detail = openBob("fragmentTrophy");

        // With blueConnected not set, the tap only shows the cupNotConnect dialog, and nothing
        // reaches Bob within 300 ms.
        detail.findViewById(R.id.detail_imv_cheers).performClick();
        assertEquals(detail.getString(R.string.cupNotConnect), dialogTitle());
        assertNull(bobGets.nextResult(300));

        // Setting the static flag is enough for the second tap to send a CHESS-typed invite and
        // start a screen with externalType chess.
        MainActivity.blueConnected = true;
        detail.findViewById(R.id.detail_imv_cheers).performClick();
        ChatMessage invite = bobReceives();
        assertEquals(detail.getString(R.string.str_sendcheers_invite), invite.getBody());
        assertEquals(ChatMessage.MessageCallback.CHESS, invite.getType());
        assertEquals("chess", shadowOf(detail).getNextStartedActivity().getStringExtra("externalType"));
    }

    @Test
    public void drinkHabitIsAskedOnceWhileTheServerIsDown() throws Exception {
        phones.befriend();
        // Counts connections the socket below accepts, that is, requests the app makes.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 takes a free loopback port; leaving the try block closes the socket, which makes
        // accept throw and ends the thread.
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // a server that closes every connection without an answer
            new Thread(() -> {
                while (true) {
                    // Each connection is counted and closed at once, so every request fails
                    // without a response.
                    try (Socket connection = down.accept()) {
                        asked.incrementAndGet();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            // A JVM-wide property the app takes its server address from, set before the screen
            // opens so the drink habit request comes here.
            System.setProperty("heydo.server", "127.0.0.1:" + down.getLocalPort());
            openBob("fragmentTrophy");
            waitFor("the request", () -> asked.get() > 0);
            // Two settle calls give any retry time to reach the socket; a second request would
            // make the count 2.
            settle();
            settle();
        }
        assertEquals(1, asked.get());
    }

    @Test
    public void drinkHabitOfTheFriend() throws Exception {
        phones.befriend();
        // Bob's app uploads a drink of today
        long now = System.currentTimeMillis() / 1000;
        TestAccounts.post("act", "upinfo", "data", "{\"user\":\"" + phones.bob + "\",\"data\":[{\"_id\":1,"
                + "\"drink_time\":" + now + ",\"drink_water\":300,\"drink_ppm\":20,\"mac\":\"C1:00\"}]}");
        ActivityContactDetail detail = openBob("fragmentTrophy");

        // The 300 ml uploaded for today shows as the water; the one upload makes the week rank 1,
        // and the use rate is only checked to end with a percent sign.
        waitFor("the drink habit", () -> "300ml".equals(text(detail, R.id.detail_drink_water)));
        assertEquals("1" + detail.getString(R.string.new_friend_rang), text(detail, R.id.detail_tv_week_rank));
        assertTrue(text(detail, R.id.detail_cup_use_times).endsWith("%"));
    }
}
