/*
 * Alert-sent listener for one contact. A level change posts an alert-sent notification unless the
 * activity tracker reports the app inactive. A state change shows the contact's call-alert-failed
 * toast only while a current activity exists and is resumed or counted.
 */
package com.seldezo.ui;

import app.contacts.ContactItem;

import com.seldezo.client.core.AlertSentListener;

final class ContactCallback implements AlertSentListener {

    // Contact.
    final ContactItem contact;

    // Creates a listener.
    ContactCallback(ContactItem contact) {
        this.contact = contact;
    }

    @Override
    public void onLevelChanged(int level) {
        if (!ActivityTracker.getInstance().isInactive()) {
            App.notifyAlertSent();
        }
    }

    @Override
    public void onStateChanged(boolean transmitting) {
        SeldezoActivityBase activity = App.getInstance();
        if (activity != null
            && (activity.isResumed() || activity.isCounted())) {
            App.showCallAlertFailedToast(contact);
        }
    }
}
