package com.seldezo.ui;

import app.contacts.Contact;

/**
 * The default (one-tap) alert could not be sent: the same toast as any other alert.
 */
final class DefaultAlertErrorCallback extends AlertErrorCallback {
    DefaultAlertErrorCallback(SeldezoActivity activity, Contact contact) {
        super(activity, contact);
    }
}
