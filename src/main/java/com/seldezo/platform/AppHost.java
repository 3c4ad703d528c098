package com.seldezo.platform;

import android.os.Message;

import com.seldezo.core.UiRunner;

/**
 * A screen or the application that handles its own messages and can run work on its UI thread.
 */
public interface AppHost {

    void handleMessage(Message msg);

    /** Runs r on this host's UI thread. */
    default void postToUi(Runnable r) {
        UiRunner.run(this, r);
    }

    /** Runs r on this host's UI thread. */
    default void postOnUi(Runnable r) {
        UiRunner.run(this, r);
    }
}
