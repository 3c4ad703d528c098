package com.seldezo.client.core.events;

/**
 * The sign-in found several accounts to choose from (type 113).
 */
public class AccountChoicesEvent extends Event {
    private final Object accounts;

    public AccountChoicesEvent(Object accounts) {
        super(113, accounts);
        this.accounts = accounts;
    }

    public Object getAccounts() {
        return accounts;
    }
}
