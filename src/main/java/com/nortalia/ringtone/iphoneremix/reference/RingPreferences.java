/*
 * Lazily created singleton over one private preferences file. It is built from the application
 * instance, so MainApplication.onCreate must have run first. Booleans default to false. Writes use
 * apply, so later reads see them at once while they reach disk in the background.
 */
package com.nortalia.ringtone.iphoneremix.reference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortalia.ringtone.iphoneremix.MainApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's SharedPreferences. Sets go in and out as copies, so a set that a caller edits and
 * puts back is seen as changed and written.
 */
public class RingPreferences {

    private static final String NAME = "ring_preferences";
    private static RingPreferences instance;
    private final SharedPreferences preferences;

    private RingPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized RingPreferences getInstance() {
        if (instance == null) {
            // MainApplication.get() is null before the application is created, and
            // getSharedPreferences would then throw.
            instance = new RingPreferences(MainApplication.get());
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> values = preferences.getStringSet(key, null);
        // A stored empty set comes back as an empty copy. Only a missing key gives defValues,
        // returned as the same object, not a copy.
        return values == null ? defValues : new HashSet<String>(values);
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, new HashSet<String>(values)).apply();
    }
}
