package com.seldezo.client.core.events;

/**
 * Something about one account's contact changed (type 131, the account-id request the application
 * acts on: it switches to that account while signed out); names the account it belongs to.
 */
public class ContactEvent extends Event {
    private final String accountId;

    public ContactEvent(String accountId) {
        super(131, accountId);
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
