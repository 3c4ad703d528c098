/*
 * Attached to each account read in loadAccounts; relays settings changes to onAccountChanged,
 * which saves stored accounts, and picture changes to the manager's listener.
 */
package com.seldezo.client.accounts;

class AccountLoadListener implements AccountSettingsListener {

	AccountLoadListener(AccountManagerImpl manager) {
		accountManager = manager;
	}

	@Override
	public void onSettingsChanged(AccountSettings account) {
		AccountManagerImpl.onAccountChanged(accountManager, account);
	}

	@Override
	public void onPictureChanged(AccountSettings account) {
		AccountManagerImpl.notifyListener(accountManager);
	}

	final AccountManagerImpl accountManager;
}
