package com.seldezo.client.core.events;

import com.seldezo.client.accounts.Account;

/**
 * An account was removed from the device (type 23).
 */
public class AccountRemovedEvent extends Event {
    private final Account account;

    public AccountRemovedEvent(Account account) {
        super(23, account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
