/*
 * Stand-in (stubs/java) for com.google.firebase.remoteconfig.FirebaseRemoteConfig of the old
 * firebase-config SDK (before 21.x), whose calls the app makes (setConfigSettings, setDefaults,
 * fetch(long), activateFetched); Maven Central serves only 21.5.0, which lacks them. Only the
 * members the code calls. There is no Remote Config backend here: fetch fails as it does
 * offline, nothing is ever activated, and every value comes from the defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getInfo() {
        return settings;
    }

    /** Replaces the defaults; a null map clears them. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        if (defaults != null) {
            this.defaults.putAll(defaults);
        }
    }

    /** Completes unsuccessfully: no Remote Config server can be reached from here. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new FirebaseException("Remote Config fetch failed: no backend reachable"));
    }

    public Task<Void> fetch() {
        return fetch(43200L);
    }

    /** Nothing was ever fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = defaults.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            if (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes")
                    || text.equalsIgnoreCase("on") || text.equalsIgnoreCase("y")) {
                return true;
            }
        }
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value != null ? value.toString() : DEFAULT_VALUE_FOR_STRING;
    }
}
