package com.welnovik.heydo.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved account: the server user name, password and API token of the last login, stored with
 * PrefsHelper in the preferences file "heydo_account".
 */
public class AccountManager implements PrefsHelper.PrefsModel {

    private final static String PREFS_NAME = "heydo_account";

    private static AccountManager INSTANCE = null;

    /**
     * Never null. The first call reads the saved account; on a fresh install it is empty and
     * getAccount() returns null.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new AccountManager();
            PrefsHelper.load(context, INSTANCE);
        }
        return INSTANCE;
    }

    /**
     * @return the account, or null when no account has been saved
     */
    public static AccountManager load(Context context) {
        AccountManager account = getInstance(context);
        return account.userName == null ? null : account;
    }

    private String userName = null;
    private String password = null;
    private String token = null;
    private boolean remembered = false;
    private boolean loggedOut = false;
    // Only for this run of the app; not saved.
    private boolean loggedIn = false;

    private AccountManager() {

    }

    @Override
    public String prefsName() {
        return PREFS_NAME;
    }

    @Override
    public void write(SharedPreferences.Editor editor) {
        editor.putString("username", userName);
        editor.putString("password", password);
        editor.putString("token", token);
        editor.putBoolean("remembered", remembered);
        editor.putBoolean("logged_out", loggedOut);
    }

    @Override
    public void read(SharedPreferences prefs) {
        userName = prefs.getString("username", null);
        password = prefs.getString("password", null);
        token = prefs.getString("token", null);
        remembered = prefs.getBoolean("remembered", false);
        loggedOut = prefs.getBoolean("logged_out", false);
    }

    /**
     * The user name the server returned at login (without "@server"); the API's "username".
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The bare XMPP JID (user@server) of the saved account; the owner key of the chat tables.
     */
    public String getJid() {
        return userName == null ? null : userName + "@" + XmppManager.getServerName();
    }

    /**
     * The JID of the logged-in account, or null when none is saved or the user logged out.
     */
    public String getAccount() {
        return loggedOut ? null : getJid();
    }

    /**
     * An account without a password cannot log in again by itself.
     */
    public boolean isGuest() {
        return password == null;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * API token of the login reply.
     */
    public String getToken() {
        return token;
    }

    public void setLoginResult(String token) {
        this.token = token;
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    @Override
    public String toString() {
        return "AccountManager [userName=" + userName + ", remembered=" + remembered
                + ", loggedIn=" + loggedIn + ", loggedOut=" + loggedOut + "]";
    }
}
