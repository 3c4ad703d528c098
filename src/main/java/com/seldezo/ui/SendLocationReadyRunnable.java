package com.seldezo.ui;

import app.contacts.Contact;

import com.seldezo.platform.AppServices;

import lib.core.strings.LocalizedStrings;

/**
 * The location may be sent to the contact (signed in, permission given): the user is asked to
 * confirm. Send goes on with SendLocationActivity.onSendConfirmed; cancelling the dialog closes
 * the screen (SendLocationDialog).
 */
final class SendLocationReadyRunnable implements Runnable {
    private final SendLocationActivity activity;
    private final Contact contact;

    SendLocationReadyRunnable(SendLocationActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || !activity.isAlive()) {
            return;
        }
        LocalizedStrings strings = AppServices.getStrings();
        SendLocationDialog dialog = new SendLocationDialog(activity, false, true, true);
        dialog.setMessage(contact.getDisplayName());
        activity.setDialog(dialog.createDialog(activity, strings.get("send_location"), null, activity.isLightTheme()));
        dialog.setPositiveButton(strings.get("button_send"), activity::onSendConfirmed);
        dialog.setNegativeButton(strings.get("button_cancel"), (d, which) -> activity.finish());
        if (dialog.show() == null) {
            activity.finish();
        }
    }
}
