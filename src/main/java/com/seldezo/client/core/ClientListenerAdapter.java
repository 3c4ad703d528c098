/*
 * A level change clears the session's acks, and a state change, online or offline, shows the
 * message error alert.
 */
package com.seldezo.client.core;

// Forwards listener events to the client session.
class ClientListenerAdapter implements AlertSentListener {
    final ClientSession
            client;

    ClientListenerAdapter(ClientSession client) {
        this.client = client;
    }

    @Override
    public void onLevelChanged(int level) {
        client.clearAcks();
    }

    @Override
    public void onStateChanged(boolean online) {
        client.showMessageErrorAlert();
    }
}
