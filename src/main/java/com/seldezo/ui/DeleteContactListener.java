package com.seldezo.ui;

import android.content.DialogInterface;

import app.contacts.AdhocConversation;
import app.contacts.Contact;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

/**
 * "Yes" of the main screen's delete-contact confirmation, as the App screen does it: an own
 * channel (type 1) is deleted on the server from the worker thread, an ad-hoc group (type 4) is
 * left, any other contact is removed from the list. Signed out, only a toast is shown.
 */
final class DeleteContactListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final BaseDialogController dialog;
    private final ClientSession session;
    private final int type;
    private final Contact contact;

    DeleteContactListener(MainActivity activity, BaseDialogController dialog, ClientSession session, int type, Contact contact) {
        this.activity = activity;
        this.dialog = dialog;
        this.session = session;
        this.type = type;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.dismiss();
        if (!session.isConnected()) {
            activity.showToast(AppServices.getStrings().get("error_not_signed_in"));
            return;
        }
        if ((type == 1) && session.getContacts().isOwnChannel(contact.getName())) {
            // Success and error come back on the UI thread.
            Runnable onSuccess = () -> activity.runOnUiThread(() -> session.onChannelDeleted(contact));
            Runnable onError = () -> activity.runOnUiThread(() -> activity.showToast(AppServices.getStrings().get("delete_channel_error")));
            session.runOnWorker(() -> session.deleteChannel(contact, onError, onSuccess));
        } else if ((type == 4) && (contact instanceof AdhocConversation)) {
            session.getAdhocs().leave((AdhocConversation) contact);
        } else {
            session.deleteContact(contact);
        }
    }
}
