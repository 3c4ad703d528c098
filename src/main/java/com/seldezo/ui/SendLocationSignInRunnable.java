/*
 * Runnable that reports that sending a location needs sign-in, naming the contact, then closes the
 * send-location screen.
 */
package com.seldezo.ui;

import app.contacts.Contact;

import com.seldezo.platform.AppServices;

public final class SendLocationSignInRunnable implements Runnable {
    public final SendLocationActivity activity;
    public final Contact contact;

    @Override
    public final void run() {
        SendLocationActivity activity = this.activity;
        Contact contact = this.contact;
        activity.getClass();
        // Every %name% in the localized text is replaced with the contact's display name before
        // the error is shown.
        activity.showError(AppServices.getStrings().get("toast_location_send_sign_in")
                .replace("%name%", contact.getDisplayName()));
        activity.finish();
    }

    public SendLocationSignInRunnable(SendLocationActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }
}
