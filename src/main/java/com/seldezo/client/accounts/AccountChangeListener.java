/*
 * Relays account callbacks to the manager: settings changes go to onAccountChanged, which saves
 * stored accounts, and picture changes notify its listener.
 */
package com.seldezo.client.accounts;

class AccountChangeListener implements AccountSettingsListener {

	AccountChangeListener(AccountManagerImpl manager) {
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
