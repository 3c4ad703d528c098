package com.seldezo.platform;

import android.os.Message;

/**
 * The owner of a WeakMessageHandler: it receives the handler's messages. An owner implements
 * handleMessage2, or handleMessage, which handleMessage2 passes the messages to.
 */
public interface MessageDispatcher {
    default void handleMessage2(Message msg) {
        handleMessage(msg);
    }

    /** Receives the messages of an owner that does not implement handleMessage2; none by default. */
    default void handleMessage(Message msg) {
    }

    /** Runs a runnable posted to the owner's handler; an owner may wrap or drop it. */
    default void postRunnable(Runnable r) {
        r.run();
    }
}
