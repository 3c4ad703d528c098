package com.seldezo.ui;

import app.contacts.ContactItem;

import com.seldezo.client.core.FlagChangeListener;

/**
 * Flag-change listener for one contact that shows a text-failed toast carrying the new
 * availability flag, unless the activity tracker reports the app inactive.
 */
final class StateCallback implements FlagChangeListener {

    // Contact.
    final ContactItem contact;

    // Creates a listener.
    StateCallback(ContactItem contact) {
        this.contact = contact;
    }

    @Override
    public void onFlagChanged(boolean available) {
        if (!ActivityTracker.getInstance().isInactive()) {
            App.showTextFailedToast(contact, available);
        }
    }
}
