package com.seldezo.client.core.events;

import app.collections.ItemList;

/**
 * Contacts found by a search (type 14); partial while more results are to come.
 */
public class ContactsEvent extends Event {
    public final ItemList contacts;
    private final boolean partial;

    public ContactsEvent(ItemList contacts, boolean partial) {
        super(14, contacts);
        this.contacts = contacts;
        this.partial = partial;
    }

    public boolean isPartial() {
        return partial;
    }
}
