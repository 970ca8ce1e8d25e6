/*
 * Lazily created singleton over one private SharedPreferences file; it uses DAApp's instance as
 * its context, so DAApp must exist before the first getInstance call.
 */
package com.zenralix.parallel.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenralix.parallel.DAApp;

/**
 * The app's own settings, kept in its SharedPreferences.
 */
public class PreferenceStore {
    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("parallel_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that threads racing on the first call cannot create two stores.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(DAApp.getInstance());
        }
        return instance;
    }

    /**
     * Returns null when the key was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
