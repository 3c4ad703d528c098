/*
 * Event of type 2 whose code is the subtype and whose message is the payload, with the account
 * record it concerns.
 */
package com.seldezo.client.core.events;

import com.seldezo.client.accounts.AccountRecord;

public class AccountCodeEvent extends Event {
    private final AccountRecord account;

    public AccountRecord getAccount() {
        return account;
    }

    public AccountCodeEvent(int code, String message, AccountRecord ref) {
        super(2, code, message);
        this.account = ref;
    }

    /**
     * Same value as getSubType.
     */
    public int getCode() {
        return subType;
    }
}
