/*
 * Wraps one private SharedPreferences file for string and long values. Each with() call builds a
 * new wrapper over the same file through the application context. Writes use apply(), so they are
 * visible to reads at once and reach disk in the background. A missing key reads as the given
 * default.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, backed by the SharedPreferences file "obvalin_prefs".
 */
public class Prefs {

    private static final String NAME = "obvalin_prefs";

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * SharedPreferences throws ClassCastException when the key was saved with save(String, String)
     * rather than as a long.
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
