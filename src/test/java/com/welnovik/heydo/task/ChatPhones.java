package com.welnovik.heydo.task;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.service.XmppService;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper for the friend and chat screens: Alice's phone runs the app, logged in through the
 * login screen, with XmppService created and bound as the host would; the phones of Bob and Carol
 * are plain Smack clients on prosody plus the HTTP calls their app makes.
 * Needs stubs/prosody/prosody.sh start.
 */
public final class ChatPhones extends TestAccounts {
    public final String alice;
    public final String bob;
    public final String carol;
    private final ServiceController<XmppService> xmpp;
    private final Map<String, XMPPConnection> phones = new HashMap<String, XMPPConnection>();

    private ChatPhones() throws Exception {
        alice = newAccount();
        bob = newAccount();
        carol = newAccount();
        logIn(alice);
        xmpp = Robolectric.buildService(XmppService.class).create();
        Intent bind = new Intent(app, XmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                xmpp.get().onBind(bind));
        settle();
    }

    /** Registers Alice, Bob and Carol, logs Alice in on the login screen, starts her XmppService. */
    public static ChatPhones start() throws Exception {
        return new ChatPhones();
    }

    /** The main screen as the app opens it after the login (no cup bound), with the Bluetooth side running. */
    public MainActivity startMain() throws Exception {
        return startBluetooth().startMain().get();
    }

    @Override
    public void stop() {
        closeScreens();
        for (XMPPConnection phone : phones.values()) {
            phone.disconnect();
        }
        xmpp.destroy();
        super.stop();
    }

    public static String jid(String name) {
        return name + "@" + XmppManager.getServerName();
    }

    /** A phone of its own, logged in to prosody as this account. */
    public static XMPPConnection connectPhone(String name) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getProperty("heydo.xmpp").split(":")[1]), XmppManager.getServerName());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection phone = new XMPPConnection(config);
        phone.connect();
        phone.login(name, PASSWORD);
        return phone;
    }

    /** The phone of Bob or Carol, logged in to prosody. */
    public XMPPConnection phoneOf(String name) throws Exception {
        XMPPConnection phone = phones.get(name);
        if (phone == null) {
            phone = connectPhone(name);
            phones.put(name, phone);
        }
        return phone;
    }

    public XMPPConnection bob() throws Exception {
        return phoneOf(bob);
    }

    /** Bob's app logs in over HTTP at this position ("0": unknown); returns his API token. */
    public String bobLogsIn(String lat, String lng) throws Exception {
        return new JSONObject(post("act", "act_login", "username", bob,
                "password", PASSWORD, "lat", lat, "lng", lng)).getString("msg");
    }

    /** Alice where LocationService put her, and Bob's app logged in 2.2 km north of her. */
    public void bobNearby() throws Exception {
        prefs.putString("lat", "31.2304");
        prefs.putString("lng", "121.4737");
        bobLogsIn("31.2504", "121.4737");
    }

    /** Bob's or Carol's phone sends Alice a chat message with this text, as their chat screen does. */
    public void says(String name, String text) throws Exception {
        ChatMessage chat = new ChatMessage();
        chat.setBody(text);
        org.jivesoftware.smack.packet.Message message =
                new org.jivesoftware.smack.packet.Message(jid(alice), org.jivesoftware.smack.packet.Message.Type.chat);
        message.setBody(chat.toString());
        phoneOf(name).sendPacket(message);
    }

    /**
     * Alice and Bob friends as an accepted request leaves them: Bob's app asked (add_friend and a
     * roster request), Alice's conversation list answered (subscribed presence, a03 row "both",
     * request row gone), both rosters "both".
     */
    public void befriend() throws Exception {
        post("act", "add_friend", "token", bobLogsIn("0", "0"), "friend_name", alice);
        bob().getRoster().createEntry(jid(alice), null, null);
        String request = "a0101='" + jid(alice) + "' and a0104='"
                + Table01Contract.MessageType.ENTRY_ADD_REQUEST + "'";
        waitFor("Bob's request", () -> rows("a01", request).size() == 1);
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(jid(bob));
        XmppManager.getInstance().getConnection().sendPacket(subscribed);
        Roster roster = XmppManager.getInstance().getConnection().getRoster();
        waitFor("the friendship", () -> bob().getRoster().getEntry(jid(alice)).getType()
                == RosterPacket.ItemType.both && roster.getEntry(jid(bob)) != null
                && roster.getEntry(jid(bob)).getType() == RosterPacket.ItemType.both);
        DatabaseManager.getInstance(app).delete("a01", request, null);
        ContentValues values = new ContentValues();
        values.put("a0304", 0L);
        values.put("a0301", jid(bob));
        values.put("a0302", bob);
        values.put("a0303", "both");
        values.put("a0305", jid(alice));
        DatabaseManager.getInstance(app).insert("a03", values);
    }

    /** Alice's own roster puts Bob, a friend already, into a group. */
    public void groupBob(String group) throws Exception {
        Roster roster = XmppManager.getInstance().getConnection().getRoster();
        roster.createGroup(group).addEntry(roster.getEntry(jid(bob)));
        waitFor("the group", () -> roster.getUnfiledEntries().isEmpty());
    }
}
