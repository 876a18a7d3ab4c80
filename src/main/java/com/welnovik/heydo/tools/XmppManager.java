package com.welnovik.heydo.tools;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The app's one XMPP connection (Smack 3.2.1), connected on demand to the XMPP server: the host
 * and port of the system property heydo.xmpp (host:port, e.g. 127.0.0.1:15222), or without it the
 * app's server www.server.example on the standard port. Logins use PLAIN without TLS.
 */
public class XmppManager {

    /**
     * The setting that points the app at another XMPP server; read only here.
     */
    public static final String PROPERTY = "heydo.xmpp";

    private static final String DEFAULT_HOST = "www.server.example";
    private static final int DEFAULT_PORT = 5222;

    // the XMPP domain, the part after "@" in every JID of the app
    private static String serverName = DEFAULT_HOST;

    private static XmppManager instance = null;

    private XMPPConnection connection = null;
    private boolean loggingIn = false;
    private boolean loggedIn = false;

    private XmppManager() {
    }

    public static synchronized XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setServerName(String name) {
        serverName = name;
    }

    /**
     * The connection, connected if the server could be reached. A connection that was closed
     * (by closeConnection or by the server) is never handed out again; a new one takes its place.
     * When the server cannot be reached the returned connection is not connected, and login then
     * fails with "Not connected to server".
     */
    public synchronized XMPPConnection getConnection() {
        if (connection != null && !connection.isConnected()) {
            connection = null;
        }
        if (connection == null) {
            connection = new XMPPConnection(createConfiguration());
            try {
                connection.connect();
            } catch (XMPPException e) {
                Logger.getInstance().error("XmppManager connect failed: " + e.getMessage());
            }
        }
        return connection;
    }

    private ConnectionConfiguration createConfiguration() {
        String host = DEFAULT_HOST;
        int port = DEFAULT_PORT;
        String server = System.getProperty(PROPERTY);
        if (server != null && server.length() > 0) {
            int colon = server.lastIndexOf(':');
            if (colon < 0) {
                host = server;
            } else {
                host = server.substring(0, colon);
                port = Integer.parseInt(server.substring(colon + 1));
            }
        }
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, serverName);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(true);
        // XmppService logs in again itself when the connection is lost
        config.setReconnectionAllowed(false);
        // friend requests wait for the user's answer (FragmentChat) instead of being accepted at once
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        return config;
    }

    /**
     * Closes the connection; the next getConnection opens a new one.
     */
    public synchronized void closeConnection() {
        XMPPConnection old = connection;
        connection = null;
        loggedIn = false;
        if (old != null && old.isConnected()) {
            old.disconnect();
        }
    }

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
