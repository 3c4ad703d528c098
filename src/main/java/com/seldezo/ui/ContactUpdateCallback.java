/*
 * Event callback that reruns ContactUpdater.update through the main activity's runOnUiThread, so
 * the update runs on the UI thread whichever thread fires the event.
 */
package com.seldezo.ui;

import android.app.Activity;

import shared.common.events.EventCallback;

public final class ContactUpdateCallback implements EventCallback {
    public final ContactUpdater target;
    public final MainActivity activity;

    @Override
    public final void onEvent() {
        ContactUpdater target = this.target;
        Activity activity = this.activity;
        target.getClass();
        activity.runOnUiThread(() -> ContactUpdater.update(target));
    }

    public ContactUpdateCallback(ContactUpdater target, MainActivity activity) {
        this.target = target;
        this.activity = activity;
    }
}
