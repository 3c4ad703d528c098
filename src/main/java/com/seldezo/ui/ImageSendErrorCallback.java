package com.seldezo.ui;

import app.contacts.Contact;
import com.seldezo.platform.AppServices;

/**
 * Runs when the session could not get ready to send the contact an image
 * (SeldezoActivity.sendImageMessage): the sign-in toast names the contact.
 */
final class ImageSendErrorCallback implements Runnable {
    private final SeldezoActivity activity;
    private final Contact contact;

    ImageSendErrorCallback(SeldezoActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        activity.showToast(AppServices.getStrings().get("toast_image_send_sign_in").replace("%name%", UiUtils.getDisplayName(contact)));
    }
}
