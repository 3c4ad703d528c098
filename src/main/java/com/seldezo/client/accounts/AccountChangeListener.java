package com.seldezo.client.accounts;

/**
 * Added accounts are persisted through the manager. Removed accounts only notify its listener.
 */
class AccountChangeListener implements AccountSettingsListener {

	AccountChangeListener(AccountManager2 accountManager2) {
		accountManager = accountManager2;
	}

	@Override
	public void onSettingsChanged(AccountSettings account) {
		AccountManager2.onAccountChanged(accountManager, account);
	}

	@Override
	public void onPictureChanged(AccountSettings account) {
		AccountManager2.notifyListener(accountManager);
	}

	final AccountManager2 accountManager;
}
