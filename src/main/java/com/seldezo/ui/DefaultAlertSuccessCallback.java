package com.seldezo.ui;

import app.contacts.Contact;

import com.seldezo.client.core.ClientSession;

/**
 * The default (one-tap) alert to a user is sent as an empty quiet text once the session may send
 * it, as the App screen sends it.
 */
final class DefaultAlertSuccessCallback implements Runnable {
    private final SeldezoActivity activity;
    private final ClientSession session;
    private final Contact contact;

    DefaultAlertSuccessCallback(SeldezoActivity activity, ClientSession session, Contact contact) {
        this.activity = activity;
        this.session = session;
        this.contact = contact;
    }

    @Override
    public void run() {
        session.sendText(contact, "", null, true);
    }
}
