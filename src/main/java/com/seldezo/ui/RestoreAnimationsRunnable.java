package com.seldezo.ui;

import android.app.Activity;

import net.beltator.R;

/**
 * Gives a screen opened without its entry animation its window animations back.
 */
final class RestoreAnimationsRunnable implements Runnable {
    private final Activity activity;

    RestoreAnimationsRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getWindow() != null) {
            activity.getWindow().setWindowAnimations(R.style.AnimationDefault);
        }
    }
}
