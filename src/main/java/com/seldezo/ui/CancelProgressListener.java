package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

/**
 * The cancel button of the main screen's blocking message (shown while signing in): stops the
 * sign-in, as the App screen's sign-in progress dialog does.
 */
final class CancelProgressListener implements Runnable {
    private final MainActivity activity;

    CancelProgressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ClientSession client = AppServices.getClient();
        if ((client != null) && activity.isAlive()) {
            client.cancelSignIn();
        }
    }
}
