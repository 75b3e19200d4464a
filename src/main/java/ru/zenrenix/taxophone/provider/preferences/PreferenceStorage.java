/*
 * Stores the app's key/value settings in one private SharedPreferences file named "taxophone".
 * Every other storage class here goes through it. Readers get null, 0 or false for a missing key.
 */
package ru.zenrenix.taxophone.provider.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Key/value settings of the app in one SharedPreferences file.
 */
public class PreferenceStorage {
    private static SharedPreferences getPreferences() {
        // Looked up on every call; Android returns the same SharedPreferences object for the same
        // name within a process, so values written here are seen by the next read.
        return TaxophoneApplication.getContext().getSharedPreferences("taxophone", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following read
        // sees the value even before it is on disk.
        getPreferences().edit().putString(key, value).apply();
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
