/*
 * Holds shared services in static fields, each set through its setter and read back through its
 * getter. Every getter returns null until its setter runs, except getCallHandler, which starts
 * with a NullAnalytics instance.
 */
package com.seldezo.client.core;

import app.audio.jitter.AudioSessionProvider;
import app.codec.CodecSession;
import app.collections.Listenable;
import app.collections.PlaybackController;
import com.seldezo.client.core.analytics.Analytics;
import com.seldezo.client.core.analytics.NullAnalytics;
import com.seldezo.platform.input.PttKeyRouter;

/**
 * Static holders for shared services.
 */
public class ServiceLocator {
    private static CodecSession settings;
    private static PlaybackController roster;
    private static ClientLifecycle cache;
    private static AudioSessionProvider store;
    private static PttKeyRouter audioInput;
    /**
     * Public and pre-filled, so it can be replaced by direct assignment as well as through
     * setCallHandler.
     */
    public static Analytics callHandler = new NullAnalytics();
    private static Listenable userList;
    private static EndpointResolver contactStore;
    private static SearchResultSink historyStore;

    /**
     * Overwritten without clearing the old value; LoadHistoryTask reads it to decode codec headers
     * and build byte transforms.
     */
    public static void setSettings(CodecSession s) {
        settings = s;
    }

    public static void setUserList(Listenable s) {
        userList = s;
    }

    public static void setRoster(PlaybackController s) {
        roster = s;
    }

    /**
     * The previous cache is cleared before it is replaced; setHistoryStore and setAudioInput do
     * the same with clear and clearAll, while the other setters simply overwrite.
     */
    public static void setCache(ClientLifecycle s) {
        if (cache != null) {
            cache.clear();
        }
        cache = s;
    }

    public static void setStore(AudioSessionProvider s) {
        store = s;
    }

    public static void setHistoryStore(SearchResultSink s) {
        if (historyStore != null) {
            historyStore.clear();
        }
        historyStore = s;
    }

    public static void setAudioInput(PttKeyRouter s) {
        if (audioInput != null) {
            audioInput.clearAll();
        }
        audioInput = s;
    }

    public static CodecSession getSettings() {
        return settings;
    }

    public static void setContactStore(EndpointResolver s) {
        contactStore = s;
    }

    public static EndpointResolver getContactStore() {
        return contactStore;
    }

    public static PlaybackController getRoster() {
        return roster;
    }

    public static ClientLifecycle getCache() {
        return cache;
    }

    public static Listenable getUserList() {
        return userList;
    }

    public static AudioSessionProvider getStore() {
        return store;
    }

    public static SearchResultSink getHistoryStore() {
        return historyStore;
    }

    public static PttKeyRouter getAudioInput() {
        return audioInput;
    }

    public static Analytics getCallHandler() {
        return callHandler;
    }

    public static void setCallHandler(Analytics callHandler) {
        ServiceLocator.callHandler = callHandler;
    }
}
