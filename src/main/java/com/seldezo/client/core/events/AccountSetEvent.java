/*
 * Event of type 14 carrying a list of accounts in a public, reassignable field.
 */
package com.seldezo.client.core.events;

import app.collections.ItemList;

public class AccountSetEvent extends Event {
    public ItemList accounts;

    public AccountSetEvent(ItemList accounts) {
        super(14);
        this.accounts = accounts;
    }
}
