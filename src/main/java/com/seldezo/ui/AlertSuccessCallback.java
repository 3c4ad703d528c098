package com.seldezo.ui;

import android.content.Intent;

import app.contacts.Contact;

/**
 * Runs once the session may send a call alert to the contact: the alert screen opens for it, while
 * the main screen is still alive.
 */
final class AlertSuccessCallback implements Runnable {
    private final SeldezoActivity activity;
    private final Contact contact;

    AlertSuccessCallback(SeldezoActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        if (!activity.isAlive()) {
            return;
        }
        Intent intent = new Intent(activity, SendAlertActivity.class);
        intent.putExtra("com.seldezo.id", contact.getId());
        activity.startActivity(intent);
    }
}
