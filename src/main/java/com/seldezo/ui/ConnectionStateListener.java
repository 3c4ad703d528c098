/*
 * Dialog listener that, on event types 0, 1, 21 to 24 and 54, enables the positive button only
 * while the session reports a pending login. Other events leave the button as it is.
 */
package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.Event;

class ConnectionStateListener extends SignalDialog {
    final ClientSession contactManager;

    ConnectionStateListener(App owner, boolean registerWhileVisible, boolean shareState, boolean signalOnPause, ClientSession contactManager) {
        super(registerWhileVisible, shareState, signalOnPause);

        this.contactManager = contactManager;
    }

    @Override
    public void onEvent(Event e) {
        switch (e.getType()) {
            case 0:
            case 1:
            case 21:
            case 22:
            case 23:
            case 24:
            case 54:
                setPositiveEnabled(contactManager.isLoginPending());
                break;
        }
    }
}
