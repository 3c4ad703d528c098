/*
 * When run, starts recording for the wrapped message, but only if that message is still the
 * owner's sendingMessage at that moment; otherwise the call does nothing.
 */
package com.seldezo.client.core;

class DeferredCallRunnable implements Runnable{
    final MessageManager owner;
    final OutgoingMessage message;

    DeferredCallRunnable(MessageManager owner, OutgoingMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (message == owner.sendingMessage) {
                message.startRecording();
            }
        }
    }
}
