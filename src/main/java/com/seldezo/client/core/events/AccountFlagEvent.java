package com.seldezo.client.core.events;

import com.seldezo.client.accounts.Account3;

public class AccountFlagEvent extends Event {
    private final Account3 account;
    private boolean flag;

    public AccountFlagEvent(boolean flag, boolean flag2, Account3 ref) {
        // Fixed event type 22. Only flag and the account are kept; flag2 is not.
        super(22);
        this.flag = flag;
        this.account = ref;
    }

    public Account3 getAccount() {
        return this.account;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
