package com.seldezo.ui;

import app.collections.ItemList;
import app.contacts.ContactItem;

import com.seldezo.client.core.events.Event;

/**
 * Runs a channel event (type 101, its payload a channel name) for the channel search screen on the
 * main thread: the first channel of that name is taken out of the results list.
 */
public final class EventRunnable implements Runnable {
    public final FindChannelActivity owner;
    public final Event event;

    public EventRunnable(FindChannelActivity owner, Event event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        // Dropped once the activity is gone.
        if (!this.owner.isAlive()) {
            return;
        }
        ContactListAdapter adapter = EventHub.adapterOf(this.owner.resultsList);
        if (adapter == null) {
            return;
        }
        ItemList items = adapter.getItems();
        if (items == null) {
            return;
        }
        // Only the first matching channel (type 1) is removed; the loop stops right after it.
        for (int i = 0; i < items.size(); i++) {
            ContactItem contact = ((ContactListItemView) items.get(i)).contact;
            if ((contact != null) && (contact.getType() == 1) && contact.sameNameAs((String) this.event.getPayload())) {
                items.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
