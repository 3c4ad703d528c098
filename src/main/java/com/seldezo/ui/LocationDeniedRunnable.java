package com.seldezo.ui;

import app.contacts.Contact;

import com.seldezo.platform.AppServices;

/**
 * The location can't be shared with this contact: says so.
 */
final class LocationDeniedRunnable implements Runnable {
    private final Contact contact;

    LocationDeniedRunnable(Contact contact) {
        this.contact = contact;
    }

    @Override
    public void run() {
        Svc.showToast(AppServices.getStrings().formatName("send_location_disabled_error"), null);
    }
}
