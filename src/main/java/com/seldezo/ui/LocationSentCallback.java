package com.seldezo.ui;

import app.contacts.ContactItem;

import com.seldezo.client.core.LocationCallback;

/**
 * Outcome of App.sendLocation: a toast that the location went out, or that it failed for the
 * contact.
 */
final class LocationSentCallback implements LocationCallback {
    private final ContactItem contact;

    LocationSentCallback(ContactItem contact) {
        this.contact = contact;
    }

    @Override
    public void onSuccess() {
        App.showLocationSentToast();
    }

    @Override
    public void onError() {
        App.showLocationFailedToast(contact);
    }
}
