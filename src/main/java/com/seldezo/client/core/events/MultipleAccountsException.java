/*
 * Account error with code 36 and no display message, so getMessage returns "multiple accounts
 * assigned to an email". It also carries the ItemList entry given by the caller.
 */
package com.seldezo.client.core.events;

import app.collections.ItemList;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.accounts.AccountRecord;

public class MultipleAccountsException extends AccountException {

    private final ItemList entry;

    public MultipleAccountsException(ItemList entry, AccountRecord ref) {
        super(36, null, "multiple accounts assigned to an email", ref);
        this.entry = entry;
        new AccountImpl(ref);
    }

    public ItemList getEntry() {
        return entry;
    }

}
