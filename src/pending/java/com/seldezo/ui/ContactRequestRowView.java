package com.seldezo.ui;

import app.contacts.ContactItem;

import com.seldezo.client.core.events.TimedEvent;

/**
 * A contacts-list row for a pending contact or channel request. It carries the request event
 * when one is known: tapping the row shows that request, and without one the notifications
 * screen opens (ContactsPanel). Request rows sort apart from the other rows
 * (ContactListComparator) and are named by the raw name.
 */
class ContactRequestRowView extends ContactListItemView {
    private final TimedEvent event;

    ContactRequestRowView(ContactItem contact, TimedEvent event) {
        this.contact = contact;
        this.event = event;
    }

    TimedEvent getEvent() {
        return event;
    }
}
