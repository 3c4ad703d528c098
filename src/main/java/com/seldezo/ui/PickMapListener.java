/*
 * Handles a history item delivered to the map-pick screen. It ignores the item once the activity
 * is no longer alive and ignores any item that is not a remote item.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.contacts.ContactItem;
import app.history.ItemTask;
import app.history.RemoteItem;
import app.history.HistoryItem;
import app.history.MessageHistory;

import com.seldezo.client.core.ClientSession;

class PickMapListener extends ItemTask {
    final PickMapActivity activity;
    final MessageHistory listener;

    PickMapListener(PickMapActivity pickMapActivity, MessageHistory localMessage) {
        this.activity = pickMapActivity;
        this.listener = localMessage;
    }

    @Override
    public void handleItem(HistoryItem item) {
        PickMapActivity activity = this.activity;
        if (!activity.isAlive()) {
            return;
        }
        if (item instanceof RemoteItem) {
            // Only while no location is stored yet, and only when the item is not ended, has state
            // 1 or has sequence MAX_VALUE, is it forwarded to listeners and applied to the stored
            // contact.
            if (activity.locationMessage == null && (!item.isEnded() || item.getState() == 1 || item.getSequence() == Integer.MAX_VALUE)) {
                this.listener.notifyListenersOfItem(item);
                ClientSession session = SeldezoBase.getInstance().getClient();
                ContactItem contact = AppLog.getContactList().findUserOrChannel(activity.contact.getName());
                if(contact != null) {
                    session.applyContactUpdate(contact, item);
                }
            }
            // Every remote item becomes the stored location, whether or not it was forwarded, so a
            // later item replaces an earlier one without being forwarded.
            activity.loadingHistory = false;
            activity.locationMessage = (RemoteItem) item;
            activity.resolveContactForPick();
            activity.dismissToast();
        }
    }
}
