package com.seldezo.client.core.events;

/**
 * Something about one account's contact changed (type 9); names the account it belongs to.
 */
public class ContactEvent extends Event {
    private final String accountId;

    public ContactEvent(String accountId) {
        super(9, accountId);
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
