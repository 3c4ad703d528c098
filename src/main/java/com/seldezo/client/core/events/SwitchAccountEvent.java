package com.seldezo.client.core.events;

/**
 * Asks the session to switch to the account with this id (type 114).
 */
public class SwitchAccountEvent extends Event implements Runnable {
    private final String accountId;

    public SwitchAccountEvent(String accountId) {
        super(114, accountId);
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    /** Run on the session thread (client.post): switches the session to that account. */
    @Override
    public void run() {
        com.seldezo.client.core.ClientSession session = com.seldezo.client.core.Analytics.getSession();
        if (session == null || accountId == null) {
            return;
        }
        com.seldezo.client.accounts.AccountRecord account = session.getAccountManager().get(accountId);
        if (account != null) {
            session.switchAccount(account, null);
        }
    }
}
