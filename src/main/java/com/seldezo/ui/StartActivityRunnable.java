/*
 * Runnable that starts the intent's activity from the application context, which Android allows
 * only if the intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.seldezo.ui;

import android.content.Intent;

import com.seldezo.platform.AppServices;

public final class StartActivityRunnable implements Runnable {
    public final Intent intent;

    public StartActivityRunnable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        AppServices.getContext().startActivity(this.intent);
    }
}
