package com.seldezo.ui;

import android.content.Intent;

/**
 * Hands an intent the application received (a notification, a link) to the main screen on its UI
 * thread, as a new intent; nothing happens once the screen is gone.
 */
final class DeliverIntentRunnable implements Runnable {
    private final Intent intent;

    DeliverIntentRunnable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void run() {
        MainActivity activity = MainActivity.getInstance();
        if ((activity != null) && activity.isAlive()) {
            activity.onNewIntent(intent);
        }
    }
}
