package com.seldezo.ui;

import app.contacts.Contact;

import com.seldezo.platform.AppServices;

/**
 * Runs when an alert cannot be sent because the session is not signed in: a toast names the
 * contact.
 */
class AlertErrorCallback implements Runnable {
    private final SeldezoActivity activity;
    private final Contact contact;

    AlertErrorCallback(SeldezoActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        activity.showToast(AppServices.getStrings().get("toast_alert_send_sign_in").replace("%name%", contact.getDisplayName()));
    }
}
