/*
 * Wraps one private preferences file, "BleCache", with typed put and get helpers. Every put
 * commits at once, and each getter supplies its own default. getInstance builds a new CacheStore
 * on each call, and the constructor replaces the static editor. All instances therefore write
 * through the editor of the most recently built one, all aimed at the same file.
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class CacheStore {
    private SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static CacheStore instance;

    public static CacheStore getInstance(Context context) {
        instance = new CacheStore(context);
        return instance;
    }

    /**
     * keys and values are parallel arrays. A values array shorter than keys throws
     * ArrayIndexOutOfBoundsException, and all pairs are saved in one commit.
     */
    public void putStrings(String[] keys, String[] values) {
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        editor.commit();
    }

    /**
     * A null element in values fails when it is unboxed to boolean.
     */
    public void putBooleans(String[] keys, Boolean[] values) {
        for (int i = 0; i < keys.length; i++) {
            editor.putBoolean(keys[i], values[i]);
        }
        editor.commit();
    }

    public void putInts(String[] keys, int[] values) {
        for (int i = 0; i < keys.length; i++) {
            editor.putInt(keys[i], values[i]);
        }
        editor.commit();
    }
    public void putString(String key, String value) {
        editor.putString(key, value).commit();
    }


    public String getString(String key) {
        // An absent key reads as the text "0", not null.
        return prefs.getString(key, "0");
    }

    public void putLong(String key, Long value) {
        editor.putLong(key, value).commit();
    }

    public Long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public void remove(String key) {
        editor.remove(key).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value).commit();
    }

    public Set<String> getStringSet(String key) {
        // Unlike the other getters, this returns null when the key is absent.
        return prefs.getStringSet(key, null);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public CacheStore(Context context) {
        prefs = context.getSharedPreferences("BleCache", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

}
