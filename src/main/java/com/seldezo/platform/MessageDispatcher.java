package com.seldezo.platform;

import android.os.Message;

/**
 * The owner of a WeakMessageHandler: it receives the handler's messages. An owner implements
 * receiveMessage, or handleMessage, which receiveMessage passes the messages to.
 */
public interface MessageDispatcher {
    default void receiveMessage(Message msg) {
        handleMessage(msg);
    }

    /** Receives the messages of an owner that does not implement receiveMessage; none by default. */
    default void handleMessage(Message msg) {
    }

    /** Runs a runnable posted to the owner's handler; an owner may wrap or drop it. */
    default void postRunnable(Runnable r) {
        r.run();
    }
}
