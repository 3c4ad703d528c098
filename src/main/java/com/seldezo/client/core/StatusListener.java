/*
 * Receives integer status changes and per-message results that carry a message id, a name and an
 * error string.
 */
package com.seldezo.client.core;

public interface StatusListener {
    void onStatusChanged(int status);
    void onMessageResult(String messageId, String name, String error);
}
