package com.seldezo.client.core.events;

import com.seldezo.client.accounts.Account;

/**
 * The session signed out of account (type 22); relogin when it signs in again at once.
 */
public class SignedOutEvent extends Event {
    private final Account account;
    private final boolean relogin;

    public SignedOutEvent(Account account, boolean relogin) {
        super(22, account);
        this.account = account;
        this.relogin = relogin;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isRelogin() {
        return relogin;
    }
}
