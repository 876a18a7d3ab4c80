package com.welnovik.heydo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.service.XmppService;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.tools.XmppManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import cup.CupRadio;

/**
 * Test helper for the friend and chat screens: Alice's phone runs the app, logged in as the login
 * screen leaves it (saved account, XMPP connection, XmppService created and bound as the host would);
 * the phones of Bob and Carol are plain Smack clients on prosody plus the HTTP calls their app makes.
 * Needs stubs/prosody/prosody.sh start.
 */
public final class ChatPhones {
    public final ApiServer api;
    public final Application app;
    public final String alice;
    public final String bob;
    public final String carol;
    private final ServiceController<XmppService> xmpp;
    private final Map<String, XMPPConnection> phones = new HashMap<String, XMPPConnection>();
    private ServiceController<BleHelper> ble;
    private ActivityController<MainActivity> main;

    private ChatPhones(ApiServer api, Application app, String[] names,
                       ServiceController<XmppService> xmpp) {
        this.api = api;
        this.app = app;
        this.alice = names[0];
        this.bob = names[1];
        this.carol = names[2];
        this.xmpp = xmpp;
    }

    /** Registers Alice, Bob and Carol, logs Alice in as ActivityLogin does, starts her XmppService. */
    public static ChatPhones start() throws Exception {
        ApiServer api = ApiServer.start(0);
        TestAccounts.prepare(api);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.blueConnected = false;
        XmppManager.getInstance().closeConnection();
        String[] names = new String[3];
        for (int i = 0; i < names.length; i++) {
            names[i] = TestAccounts.newUserName();
            assertEquals(28929, TestAccounts.register(api, names[i]).what);
        }
        XmppManager.getInstance().closeConnection();

        TestAccounts.Recorder recorder = new TestAccounts.Recorder();
        LoginTask login = new LoginTask(recorder);
        login.setUsername(names[0]);
        login.setPassword(TestAccounts.PASSWORD);
        login.setLongitude("0");
        login.setLatitude("0");
        Message done = recorder.run(login);
        assertEquals(28673, done.what);
        AccountManager account = AccountManager.getInstance(app);
        account.setUserName(((LoginResponse) done.obj).data.getString("username"));
        account.setLoginResult((String) ((LoginResponse) done.obj).result);
        account.setPassword(TestAccounts.PASSWORD);
        account.setLoggedIn(true);
        account.setLoggedOut(false);
        PrefsHelper.save(app, account);

        ServiceController<XmppService> xmpp = Robolectric.buildService(XmppService.class).create();
        Intent bind = new Intent(app, XmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                xmpp.get().onBind(bind));
        idle();
        return new ChatPhones(api, app, names, xmpp);
    }

    /**
     * The main screen as the app opens it after the login (no cup bound), with the Bluetooth
     * service created and bound as the host would.
     */
    public MainActivity startMain() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CupRadio.reset();
        ble = Robolectric.buildService(BleHelper.class).create();
        Intent bind = new Intent(app, BleHelper.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                ble.get().onBind(bind));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (ble != null) {
            ble.destroy();
        }
        for (XMPPConnection phone : phones.values()) {
            phone.disconnect();
        }
        xmpp.destroy();
        XmppManager.getInstance().closeConnection();
        MainActivity.blueConnected = false;
        System.clearProperty("heydo.server");
        api.stop();
    }

    public static String jid(String name) {
        return name + "@" + XmppManager.getServerName();
    }

    /** The phone of Bob or Carol, logged in to prosody. */
    public XMPPConnection phoneOf(String name) throws Exception {
        XMPPConnection phone = phones.get(name);
        if (phone == null) {
            ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                    Integer.parseInt(System.getProperty("heydo.xmpp").split(":")[1]), XmppManager.getServerName());
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            phone = new XMPPConnection(config);
            phone.connect();
            phone.login(name, TestAccounts.PASSWORD);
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
                "password", TestAccounts.PASSWORD, "lat", lat, "lng", lng)).getString("msg");
    }

    /** An HTTP API call, as the app's NetworkUtils sends it. */
    public static String post(String... keysAndValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return NetworkUtils.post("http://www.server.example/api2.php", params);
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
     * request row gone).
     */
    public void befriend() throws Exception {
        post("act", "add_friend", "token", bobLogsIn("0", "0"), "friend_name", alice);
        bob().getRoster().createEntry(jid(alice), null, null);
        String request = "a0101='" + jid(alice) + "' and a0104='"
                + Table01Contract.MessageType.ENTRY_ADD_REQUEST + "'";
        await("Bob's request", () -> rows("a01", request).size() == 1);
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(jid(bob));
        XmppManager.getInstance().getConnection().sendPacket(subscribed);
        await("the friendship", () -> bob().getRoster().getEntry(jid(alice)).getType()
                == RosterPacket.ItemType.both);
        DatabaseManager.getInstance(app).delete("a01", request, null);
        ContentValues values = new ContentValues();
        values.put("a0304", 0L);
        values.put("a0301", jid(bob));
        values.put("a0302", bob);
        values.put("a0303", "both");
        values.put("a0305", jid(alice));
        DatabaseManager.getInstance(app).insert("a03", values);
    }

    public List<HashMap<String, String>> rows(String table, String where) {
        return DatabaseManager.getInstance(app).query(table, null, where, null, null);
    }

    /** Runs the main looper for a moment, so background work can post its results. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void await(String what, Condition done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
