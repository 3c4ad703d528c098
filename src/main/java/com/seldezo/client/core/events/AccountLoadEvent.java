/*
 * Event of type 1 with no subtype or payload of its own.
 */
package com.seldezo.client.core.events;

import com.seldezo.client.accounts.AccountRecord;

public class AccountLoadEvent extends Event {
    public AccountLoadEvent(AccountRecord ref, boolean flag) {
        super(1);
    }
}
