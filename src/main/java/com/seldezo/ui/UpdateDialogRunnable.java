package com.seldezo.ui;

import android.app.Activity;

/**
 * The update notification was tapped: the screen in front shows the update dialog; with no
 * screen of the app in front, the main screen is brought up.
 */
final class UpdateDialogRunnable implements Runnable {
    private final Activity source;

    UpdateDialogRunnable(Activity source) {
        this.source = source;
    }

    @Override
    public void run() {
        SeldezoActivity visible = SeldezoActivity.getVisibleActivity();
        if (visible != null) {
            visible.showUpdateDialog();
        } else {
            SeldezoBaseApplication.startActivitySafely(source, SeldezoBaseApplication.createLaunchIntent());
        }
    }
}
