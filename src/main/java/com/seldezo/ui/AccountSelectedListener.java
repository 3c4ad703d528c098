package com.seldezo.ui;

import app.accounts.state.AccountVisibility;
import app.accounts.state.ContactDisplay;

/**
 * Receives the display and visibility ListViewAccounts builds once an account is selected.
 */
public interface AccountSelectedListener {
    void onResult(ContactDisplay display, AccountVisibility visibility);
}
