package com.seldezo.client.core;

import com.seldezo.client.accounts.AccountRecord;

/**
 * Removes an account from the device; when it is the session's account the session signs out
 * first. callback (a Runnable) runs after.
 */
public class RemoveAccountTask implements Runnable {
    private final ClientSession client;
    private final AccountRecord account;
    private final Object callback;

    public RemoveAccountTask(ClientSession client, AccountRecord account, Object callback) {
        this.client = client;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (account == null) {
            return;
        }
        com.seldezo.client.accounts.AccountImpl current = client.getAccount();
        if (current != null && current.isEquivalent(account)) {
            client.signOut();
            client.setAccount(null);
        }
        client.getAccountManager().removeAccount(account);
        client.getAccountManager().deleteAllAccounts();
        if (account instanceof com.seldezo.client.accounts.Account) {
            client.postEvent(new com.seldezo.client.core.events.AccountRemovedEvent((com.seldezo.client.accounts.Account) account));
        }
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
        }
    }
}
