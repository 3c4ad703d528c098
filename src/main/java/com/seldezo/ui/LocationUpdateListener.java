/*
 * History item callback for LocationActivity that does nothing once the activity is no longer
 * alive. For a RemoteItem it stores the item as the location message, re-resolves the contact,
 * redraws the map markers and, if the activity is resumed, tracks the view. A pending refresh is
 * then consumed by requesting history again, whatever type the item was.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.contacts.ContactItem;
import app.history.HistoryItem;
import app.history.ItemTask;
import app.history.MessageHistory;
import app.history.RemoteItem;

import com.seldezo.client.core.ClientSession;

class LocationUpdateListener extends ItemTask {
    LocationUpdateListener(LocationActivity activity, MessageHistory dataListener) {
        this.activity = activity;
        this.dataListener = dataListener;
    }

    private final MessageHistory dataListener;
    private final LocationActivity activity;

    @Override
    public void handleItem(HistoryItem item) {
        if (!activity.isAlive())
            return;
        activity.loadingDetails = false;
        if (item instanceof RemoteItem) {
            // Only while no location message is set yet is the item forwarded to listeners and
            // applied to the matching stored contact. Even then it must be not ended, have state
            // 1, or have sequence Integer.MAX_VALUE.
            if ((activity.locationMessage == null) && (!item.isEnded() || (item.getState() == 1) || (item.getSequence() == Integer.MAX_VALUE))) {
                dataListener.notifyListenersOfItem(item);
                ClientSession client = SeldezoBase.getInstance().getClient();
                ContactItem contact = AppLog.getContactStore().findSameEntry(activity.contact);
                if (contact != null)
                    client.applyContactUpdate(contact, item);
            }
            activity.locationMessage = (RemoteItem)item;
            activity.resolveContact();
            activity.updateMapMarkers();
            if (activity.isResumed())
                activity.trackView();
        }
        if (activity.pendingRefresh) {
            // The flag is cleared before the request, so each set of the flag yields one history
            // request.
            activity.pendingRefresh = false;
            activity.requestHistory();
        }
    }
}
