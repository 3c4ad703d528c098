package com.seldezo.platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes its messages to its owner's receiveMessage. By default it holds the owner
 * weakly, so a queued message does not keep a closed screen alive; messages that arrive after the
 * owner is gone are dropped.
 */
public class WeakMessageHandler extends Handler {
    private final WeakReference<MessageDispatcher> ownerRef;
    // Set only for owners that nothing else may keep alive while messages are due (a toast
    // whose internal handler this replaces).
    private final MessageDispatcher strongOwner;

    /** A handler on the current thread's looper. */
    public WeakMessageHandler(MessageDispatcher owner) {
        super();
        this.ownerRef = new WeakReference<>(owner);
        this.strongOwner = null;
    }

    public WeakMessageHandler(MessageDispatcher owner, Looper looper) {
        super(looper);
        this.ownerRef = new WeakReference<>(owner);
        this.strongOwner = null;
    }

    /** With strong true the owner is held for as long as this handler lives. */
    public WeakMessageHandler(MessageDispatcher owner, boolean strong) {
        super();
        this.ownerRef = new WeakReference<>(owner);
        this.strongOwner = strong ? owner : null;
    }

    /** A posted runnable goes to the owner's postRunnable; dropped once the owner is gone. */
    @Override
    public void dispatchMessage(Message msg) {
        Runnable callback = msg.getCallback();
        if (callback == null) {
            super.dispatchMessage(msg);
            return;
        }
        MessageDispatcher owner = strongOwner != null ? strongOwner : ownerRef.get();
        if (owner != null) {
            owner.postRunnable(callback);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        MessageDispatcher owner = strongOwner != null ? strongOwner : ownerRef.get();
        if (owner != null) {
            owner.receiveMessage(msg);
        }
    }
}
