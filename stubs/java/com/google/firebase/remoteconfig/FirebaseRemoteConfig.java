/*
 * Stand-in (stubs/java) for com.google.firebase.remoteconfig.FirebaseRemoteConfig of the old
 * firebase-config SDK (before 21.x), whose calls the app makes (setConfigSettings, setDefaults,
 * fetch(long), activateFetched); Maven Central serves only 21.5.0, which lacks them. Only the
 * members the code calls. The Remote Config backend is the run itself: its values are the system
 * properties remoteconfig.<key> that a run sets (a test, or -D on the command line); fetch reaches
 * it, activateFetched takes the values it holds then, and keys it has no value for come from the
 * defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    /** The system properties that hold the backend's values: remoteconfig.<key>. */
    static final String BACKEND = "remoteconfig.";

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> activated = new HashMap<>();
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

    /** Completes successfully: the backend (the run's properties) is always there. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(43200L);
    }

    /** The backend's values become the active ones; false when it holds none. */
    public synchronized boolean activateFetched() {
        activated.clear();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(BACKEND)) {
                activated.put(name.substring(BACKEND.length()), System.getProperty(name));
            }
        }
        return !activated.isEmpty();
    }

    public synchronized boolean getBoolean(String key) {
        Object value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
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
        Object value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value != null ? value.toString() : DEFAULT_VALUE_FOR_STRING;
    }
}
