/*
 * Reports the outcome of a location send as a toast. Success shows the sent toast and failure
 * shows the failed toast for the stored contact. Both do nothing while ActivityTracker reports the
 * app as inactive.
 */
package com.seldezo.ui;

import app.contacts.ContactItem;

import com.seldezo.client.core.OutcomeListener;

final class AppStateListener implements OutcomeListener {
    AppStateListener(ContactItem callback) {
        this.callback = callback;
    }

    final ContactItem callback;

    @Override
    public void onFailure() {
        if (ActivityTracker.getInstance().isInactive()) {
            return;
        }

        App.showLocationFailedToast(this.callback);
    }

    @Override
    public void onSuccess() {
        if (ActivityTracker.getInstance().isInactive()) {
            return;
        }

        App.showLocationSentToast();
    }
}
