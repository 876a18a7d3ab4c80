/*
 * Runs the app's XMPP work on one background thread: start, login, stop and outgoing sends are
 * queued on a single-thread executor, and the tasks report back through onResult. On creation it
 * queues a start task; a successful start either attaches the listeners to an already
 * authenticated connection or queues a login. A connection-creation hook attaches the chat,
 * presence and connection listeners to the app's connection whenever a new one is opened. The
 * connection listener queues a new login after an error close other than a stream conflict. The
 * stop broadcast sets the stopping flag, which blocks later logins, and queues the stop task whose
 * result ends the service.
 */
package com.welnovik.heydo.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.welnovik.heydo.contact.ChatMessageListener;
import com.welnovik.heydo.contact.PresenceHandler;
import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.task.XmppLoginTask;
import com.welnovik.heydo.task.XmppStartTask;
import com.welnovik.heydo.task.XmppStopTask;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.NotificationHelper;
import com.welnovik.heydo.tools.XmppManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Keeps the saved account logged in to the XMPP server: logs in when it starts and again when the
 * connection is lost (broadcast "auto:login:success" after each success), puts the chat and
 * presence listeners on the app's connection so that incoming messages and friend requests reach the
 * database, shows a chat notification when a message arrives, and sends the messages handed to its
 * binder. Stops on "notify:stop:xmpp:service".
 */
public class XmppService extends Service implements ServiceListener {

    public static final String TAG = "XmppService";

    /**
     * A single thread means start, login, stop and send tasks never overlap and run in the order
     * they were queued, so a send waits behind a pending login.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final XmppBinder binder = new XmppBinder();
    private ChatMessageListener chatListener;
    private PresenceHandler presenceHandler;
    // the connection the two listeners are on
    private Connection listenedConnection;
    /**
     * Volatile because stopReceiver sets it on the main thread while login() and the connection
     * listener read it on other threads.
     */
    private volatile boolean stopping = false;

    /**
     * Returned to bound clients by onBind; its methods either queue work on the service's executor
     * or read shared state.
     */
    public class XmppBinder extends Binder {

        /**
         * Sends body (a serialized ChatMessage) as a chat message to the bare JID, stores it in
         * a04 and the conversation, and broadcasts "notify:update:msg:recv:or:sent".
         */
        public void sendMessage(String jid, String body) {
            // The resource part of the JID is removed later in SendTask, on the executor thread.
            executor.execute(new SendTask(jid, body));
        }

        /**
         * Lets a bound client run its own work on the same thread, in order with sends and logins.
         */
        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }

        public XmppService getService() {
            return XmppService.this;
        }

        /**
         * May return a connection that is not yet authenticated; onResult checks isAuthenticated
         * for that reason.
         */
        public XMPPConnection getConnection() {
            return XmppManager.getInstance().getConnection();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final NotificationHelper notifier = new NotificationHelper(this, binder,
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        // Created once and posted for each incoming chat packet, so isInChatPage is read on the
        // main thread when the post runs, not when the packet arrived.
        final Runnable notifyMessage = new Runnable() {
            @Override
            public void run() {
                // no notification while a chat screen is open (ActivityChat keeps isInChatPage)
                if (!CacheStore.getInstance(XmppService.this).getBoolean("isInChatPage")) {
                    notifier.update();
                }
            }
        };
        chatListener = new ChatMessageListener(this) {
            @Override
            public void processPacket(Packet packet) {
                // The base handling runs first, so the notification is posted only after it
                // finishes.
                super.processPacket(packet);
                // NotificationHelper loads the avatar through a Handler: it runs on the main thread
                new Handler(Looper.getMainLooper()).post(notifyMessage);
            }
        };
        // A single instance, moved between connections by listenTo.
        presenceHandler = new PresenceHandler(this);
        // Connections opened from now on (by this service or by a login screen) get the listeners
        // before they log in, so no message the server delivers at login is missed.
        Connection.addConnectionCreationListener(creationListener);
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; older versions register it without that flag.
        IntentFilter filter = new IntentFilter("notify:stop:xmpp:service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, filter);
        }
        // Queued last, after the hook and the receiver are in place, so a connection opened by the
        // start task is seen by creationListener.
        executor.execute(new XmppStartTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stopReceiver);
        Connection.removeConnectionCreationListener(creationListener);
        // Uses the same monitor as listenTo, so a creation callback on another thread cannot
        // attach listeners in the middle of this removal.
        synchronized (this) {
            if (listenedConnection != null) {
                listenedConnection.removePacketListener(chatListener);
                listenedConnection.removePacketListener(presenceHandler);
                listenedConnection.removeConnectionListener(connectionListener);
                listenedConnection = null;
            }
        }
        // After shutdown the executor still finishes tasks already queued, but later execute calls
        // through the binder are rejected.
        executor.shutdown();
    }

    @Override
    public void onResult(LoginResponse resp) {
        Log.i(TAG, resp.action + " " + resp.resultCode + " " + resp.message);
        // Only the start, login and stop actions are acted on; XMPP_REGISTER falls through to
        // default.
        switch (resp.action) {
            case XMPP_START:
                if (resp.resultCode == LoginResponse.ResultCode.SUCCESS) {
                    XMPPConnection connection = XmppManager.getInstance().getConnection();
                    // creationListener only sees connections created after onCreate, so a
                    // connection that is already authenticated has to be attached here.
                    if (connection.isAuthenticated()) {
                        // logged in before this service was created
                        listenTo(connection);
                    } else {
                        login();
                    }
                }
                break;
            case XMPP_LOGIN:
                // No listenTo here: a connection opened after onCreate already got its listeners
                // from creationListener.
                if (resp.resultCode == LoginResponse.ResultCode.SUCCESS) {
                    sendBroadcast(new Intent("auto:login:success"));
                }
                break;
            case XMPP_STOP:
                // stopSelf leads to onDestroy, which detaches the listeners and shuts the executor
                // down.
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * Logs the saved account in, unless there is none, it has no password or it logged out.
     */
    private void login() {
        AccountManager account = AccountManager.load(this);
        // On the reconnect path this runs on the executor thread, so a login queued before the
        // stop broadcast is still skipped if it runs after stopping was set.
        if (stopping || account == null || account.getAccount() == null || account.isGuest()) {
            return;
        }
        CacheStore prefs = CacheStore.getInstance(this);
        XmppLoginTask task = new XmppLoginTask(this);
        task.setUsername(account.getUserName());
        task.setPassword(account.getPassword());
        // The last stored position is sent with the login under the keys "lng" and "lat".
        task.setLongitude(prefs.getString("lng"));
        task.setLatitude(prefs.getString("lat"));
        executor.execute(task);
    }

    /**
     * Synchronized because it is called from onResult and from creationListener on the thread that
     * opens the connection. Passing the same connection twice changes nothing, so listeners are
     * never added twice.
     */
    private synchronized void listenTo(Connection connection) {
        if (connection == listenedConnection) {
            return;
        }
        // Detaches from the old connection first, so packets are not handled by two connections'
        // listeners.
        if (listenedConnection != null) {
            listenedConnection.removePacketListener(chatListener);
            listenedConnection.removePacketListener(presenceHandler);
            listenedConnection.removeConnectionListener(connectionListener);
        }
        connection.addPacketListener(chatListener, ChatMessageListener.CHAT_FILTER);
        connection.addPacketListener(presenceHandler, PresenceHandler.packetFilter);
        connection.addConnectionListener(connectionListener);
        // Recorded last, so onDestroy and the next call know which connection holds the listeners.
        listenedConnection = connection;
    }

    private final ConnectionCreationListener creationListener = new ConnectionCreationListener() {
        @Override
        public void connectionCreated(Connection connection) {
            // only the app's connection (XmppManager is opening it on this thread)
            if (connection == XmppManager.getInstance().getConnection()) {
                listenTo(connection);
            }
        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        // A normal close triggers nothing; only error closes lead to a new login.
        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.i(TAG, "connection lost: " + e.getMessage());
            // Another login of the same account took over; logging in again would throw it out.
            if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
                    && "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
                return;
            }
            // Queued rather than run here, so the login runs on the executor in order with other
            // tasks, and login() checks stopping again when it actually runs.
            if (!stopping) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                });
            }
        }

        // Smack's own reconnection events are ignored; recovery relies on the login queued in
        // connectionClosedOnError.
        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the stop task is queued, so any login that runs after this point returns
            // early.
            stopping = true;
            // Its XMPP_STOP result reaches onResult, which calls stopSelf.
            executor.execute(new XmppStopTask(XmppService.this));
        }
    };

    /**
     * Sends one message and records it only if the send succeeded.
     */
    private class SendTask implements Runnable {
        private final String jid;
        private final String body;

        SendTask(String jid, String body) {
            this.jid = jid;
            this.body = body;
        }

        @Override
        public void run() {
            // The sender is read from AccountManager when the task runs, not when the message was
            // queued.
            String from = AccountManager.getInstance(XmppService.this).getJid();
            String to = JidUtils.removeResourceSuffix(jid);
            try {
                Message message = new Message(to, Message.Type.chat);
                message.setBody(body);
                XmppManager.getInstance().getConnection().sendPacket(message);
            } catch (Exception e) {
                Log.e(TAG, "send failed: " + e.getMessage());
                return;
            }
            // Epoch milliseconds from the local clock, taken after the send succeeded.
            String time = String.valueOf(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("a0401", from);
            values.put("a0402", to);
            values.put("a0403", time);
            // The raw serialized text is stored as given; it is parsed again only for saveMessage.
            values.put("a0404", body);
            ChatUtils.saveMessage(XmppService.this, values, ChatMessage.parse(body), from, to, time);
            // Listeners of the broadcast get sender, recipient and the raw body as string extras.
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("from", from);
            extras.put("to", to);
            extras.put("a0404", body);
            ChatUtils.sendBroadcastWithExtras(XmppService.this, "notify:update:msg:recv:or:sent", extras);
        }
    }
}
