/*
 * Event of type 22 carrying the account record it concerns and one boolean flag.
 */
package com.seldezo.client.core.events;

import com.seldezo.client.accounts.AccountRecord;

public class AccountFlagEvent extends Event {
    private final AccountRecord account;
    /**
     * Not final, but nothing here changes it, so it keeps the constructor value.
     */
    private boolean flag;

    public AccountFlagEvent(boolean flag, boolean flag2, AccountRecord ref) {
        super(22);
        this.flag = flag;
        this.account = ref;
    }

    public AccountRecord getAccount() {
        return this.account;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
