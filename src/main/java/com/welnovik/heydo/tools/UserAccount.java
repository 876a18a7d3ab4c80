/*
 * Holds the current user name and the list of names used so far. Both are stored as "user" and
 * "users" in the "heydo_us" preferences through the PrefsHelper.PrefsModel read and write methods.
 */
package com.welnovik.heydo.tools;

import android.content.SharedPreferences;

import org.json.JSONArray;

public class UserAccount implements PrefsHelper.PrefsModel {

    private final static String PREFS_NAME = "heydo_us";

    private static UserAccount INSTANCE = null;

    /**
     * Created lazily on first call; all callers share this one instance until read replaces its
     * fields.
     */
    public static UserAccount getInstance(){
        if(null == INSTANCE){
            INSTANCE = new UserAccount();
        }

        return INSTANCE;
    }

    private UserAccount(){

    }

    private String userName = null;
    /**
     * Kept as a JSON array in memory and written as its JSON text, which read parses back.
     */
    private JSONArray users = new JSONArray();

    @Override
    public void write(SharedPreferences.Editor editor) {
        editor.putString("user", userName);
        editor.putString("users", users.toString());
    }

    @Override
    public void read(SharedPreferences prefs) {
        String usersStr = prefs.getString("users", null);
        if(usersStr != null){
            try {
                users = new JSONArray(usersStr);
            }catch(Exception ex){
                // keep the previous list when the stored value is malformed
            }
        }

        // A missing "user" key leaves the current name null.
        userName = prefs.getString("user", null);
    }

    @Override
    public String prefsName() {
        return PREFS_NAME;
    }

    /**
     * A name joins the list only if it is non-null, differs from the current one and is not
     * already listed, so entries stay unique. The current name is set in every case, even to null.
     * Setting "a", "b", "a" leaves users ["a","b"] with current "a".
     */
    public void setUserName(String userName){
        if(userName != null && !userName.equals(this.userName) && !containsUser(userName)) {
            users.put(userName);
        }
        this.userName = userName;
    }

    private boolean containsUser(String name){
        for(int i = 0; i < users.length(); i++){
            if(name.equals(users.optString(i, null))) {
                return true;
            }
        }
        return false;
    }

    public String getUserName(){
        return this.userName;
    }
}
