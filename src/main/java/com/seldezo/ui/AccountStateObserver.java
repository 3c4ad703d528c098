package com.seldezo.ui;

import com.seldezo.client.core.ConfigObserver;

/**
 * Watches the signed-in state for the accounts screen: the add button is shown only while signed
 * in (or in standalone mode), so each change refreshes the buttons.
 */
class AccountStateObserver implements ConfigObserver {
    private final AccountsActivity activity;

    AccountStateObserver(AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        AccountsActivity.refreshButtons(activity);
    }
}
