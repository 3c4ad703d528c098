/*
 * Runnable that hands its stored string to the chat screen's handleDeferred when run, wherever it
 * was queued.
 */
package com.seldezo.ui;

public final class DeferredCallRunnable implements Runnable {
    public final ChatScreen target;
    public final String value;

    @Override
    public final void run() {
        this.target.handleDeferred(this.value);
    }

    public DeferredCallRunnable(ChatScreen target, String value) {
        this.target = target;
        this.value = value;
    }
}
