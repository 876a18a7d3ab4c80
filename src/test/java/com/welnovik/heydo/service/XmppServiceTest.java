/*
 * Runs XmppService on one Robolectric phone against prosody and observes it through the broadcasts
 * the application sends and the rows written to the database. Each test registers two accounts,
 * drops any connection left in the XmppManager singleton, and starts a service with startPhoneOf,
 * which saves the account and waits for an "auto:login:success" broadcast. The tests cover a
 * message sent through the binder and later received by the other account, a roster request turned
 * into a conversation-list row, and a new login after the socket closes.
 */
package com.welnovik.heydo.service;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The XMPP service of one phone against prosody (stubs/prosody/prosody.sh start): its login of the
 * saved account, its sending, and the listeners it puts on the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {
    private TestAccounts phone;
    private Application app;
    /**
     * Services created by a test; tearDown destroys each one still in the list.
     */
    private final List<ServiceController<XmppService>> running = new ArrayList<>();
    private String alice;
    private String bob;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        app = phone.app;
        alice = phone.newAccount();
        bob = phone.newAccount();
        // The singleton's connection outlives a test, so closing it makes each service log in
        // anew.
        XmppManager.getInstance().closeConnection();
    }

    @After
    public void tearDown() {
        for (ServiceController<XmppService> service : running) {
            service.destroy();
        }
        phone.stop();
    }

    /** The account saved as the login screen saves it, then the service started as the app starts it. */
    private ServiceController<XmppService> startPhoneOf(String name) throws Exception {
        AccountManager account = AccountManager.getInstance(app);
        account.setUserName(name);
        account.setPassword(TestAccounts.PASSWORD);
        account.setLoggedOut(false);
        PrefsHelper.save(app, account);
        // Counted before create, because the shadow keeps every earlier broadcast; the wait then
        // only passes on a login after this one.
        int logins = broadcasts("auto:login:success").size();
        ServiceController<XmppService> service = Robolectric.buildService(XmppService.class).create();
        running.add(service);
        waitFor("the login of " + name, () -> broadcasts("auto:login:success").size() > logins);
        return service;
    }

    /**
     * Filters by action every Intent the application has broadcast during the test, in the order
     * sent.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void messageSentThroughTheBinderReachesTheOtherAccount() throws Exception {
        ServiceController<XmppService> alicePhone = startPhoneOf(alice);
        ChatMessage chat = new ChatMessage();
        chat.setBody("Time for a glass of water");
        XmppService.XmppBinder binder =
                (XmppService.XmppBinder) alicePhone.get().onBind(new Intent(app, XmppService.class));
        // The body is the string form of a ChatMessage, which the receiving side parses back with
        // ChatMessage.parse.
        binder.sendMessage(jid(bob), chat.toString());

        String aliceToBob = "a0401='" + jid(alice) + "' and a0402='" + jid(bob) + "'";
        waitFor("the sent copy", () -> rows("a04", aliceToBob).size() == 1
                && !broadcasts("notify:update:msg:recv:or:sent").isEmpty());
        List<Intent> updates = broadcasts("notify:update:msg:recv:or:sent");
        // The latest update broadcast must name Alice's JID as "from", marking the sent copy.
        assertEquals(jid(alice), updates.get(updates.size() - 1).getStringExtra("from"));

        // Alice logs out, which stops her service; Bob's phone, with a database of its own,
        // starts the app and gets the message the server kept for him.
        app.sendBroadcast(new Intent("notify:stop:xmpp:service"));
        waitFor("the service to stop", () -> shadowOf(alicePhone.get()).isStoppedBySelf());
        // Removed so tearDown does not destroy the same service a second time.
        running.remove(alicePhone);
        alicePhone.destroy();
        // Emptying a04 stands for Bob's phone having a database of its own; otherwise the sent
        // copy would already satisfy the received-message check below.
        DatabaseManager.getInstance(app).delete("a04", null, null);
        // Taken before Bob's service starts, so a stamp at or before it cannot be the time of
        // receipt.
        long bobStarts = System.currentTimeMillis();
        startPhoneOf(bob);

        // the service writes the message, then its conversation
        String bobWithAlice = "a0101='" + jid(bob) + "' and a0102='" + jid(alice) + "'";
        waitFor("the received message", () -> rows("a04", aliceToBob).size() == 1
                && !rows("a01", bobWithAlice).isEmpty());
        HashMap<String, String> row = rows("a04", aliceToBob).get(0);
        assertEquals("Time for a glass of water", ChatMessage.parse(row.get("a0404")).getBody());
        // the time Alice sent it (the server's delay stamp), not the time Bob's phone got it
        assertTrue(Long.parseLong(row.get("a0403")) <= bobStarts);
        List<HashMap<String, String>> conversation = rows("a01", bobWithAlice);
        // The new conversation row is expected to hold "1" in a0105.
        assertEquals("1", conversation.get(0).get("a0105"));
    }

    @Test
    public void friendRequestWaitsInTheConversationList() throws Exception {
        startPhoneOf(alice);
        // Bob on a phone of his own
        XMPPConnection bobPhone = ChatPhones.connectPhone(bob);
        try {
            // Creating the roster entry sends Alice a subscription request through prosody.
            bobPhone.getRoster().createEntry(jid(alice), null, null);

            String request = "a0101='" + jid(alice) + "' and a0102='" + jid(bob) + "' and a0104='"
                    + Table01Contract.MessageType.ENTRY_ADD_REQUEST + "'";
            waitFor("the friend request", () -> rows("a01", request).size() == 1);
            assertEquals("1", rows("a01", request).get(0).get("a0105"));
        } finally {
            // Runs even when the wait fails, so the extra connection does not stay logged in.
            bobPhone.disconnect();
        }
    }

    @Test
    public void lostConnectionIsLoggedInAgain() throws Exception {
        startPhoneOf(alice);
        // Kept to show afterwards that the service built a new connection instead of reusing this
        // one.
        XMPPConnection first = XmppManager.getInstance().getConnection();
        int logins = broadcasts("auto:login:success").size();

        // the network goes: the socket under the connection closes
        Field socket = XMPPConnection.class.getDeclaredField("socket");
        // setAccessible lets the test reach the field regardless of its declared access.
        socket.setAccessible(true);
        ((Socket) socket.get(first)).close();

        // The service has to notice the closed socket and log in again, which shows up as a new
        // login broadcast.
        waitFor("the new login", () -> broadcasts("auto:login:success").size() > logins);
        XMPPConnection second = XmppManager.getInstance().getConnection();
        assertNotSame(first, second);
        // The replacement connection must be logged in, not only connected.
        assertTrue(second.isAuthenticated());
    }
}
