package com.seldezo.client.accounts;

/**
 * Attached to accounts read from storage. It reacts the same way as the change listener.
 */
class AccountLoadListener implements AccountSettingsListener {

	AccountLoadListener(AccountManager2 accountManager2) {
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
