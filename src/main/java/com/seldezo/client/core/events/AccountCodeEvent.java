package com.seldezo.client.core.events;

import com.seldezo.client.accounts.Account3;

public class AccountCodeEvent extends Event {
    private final Account3 account;

    public Account3 getAccount() {
        return account;
    }

    public AccountCodeEvent(int code, String message, Account3 ref) {
        // The code is stored in subType and the message as the payload. getCode reads subType.
        super(2, code, message);
        this.account = ref;
    }

    public int getCode() {
        return subType;
    }
}
