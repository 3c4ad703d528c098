/*
 * Completion callback for a customization download started from the accounts screen, identified by
 * the name given at construction.
 */
package com.seldezo.ui;

import com.seldezo.client.core.CustomizationCallback;
import com.seldezo.client.core.FetchError;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

class AccountsSetupCallback extends CustomizationCallback {
    final AccountsActivity activity;

    final String name;

    @Override
    public void onSuccess() {
        activity.hideProgress();
        activity.setResult(9);
        activity.onSetupComplete();
        activity.finish();
    }

    @Override
    public String getCustomizationId() {
        return name;
    }

    AccountsSetupCallback(AccountsActivity accountsActivity, String s) {
        super();
        activity = accountsActivity;
        name = s;
    }

    @Override
    public void onError(FetchError fetchError) {
        activity.hideProgress();
        MessageFormatter messageFormatter = ServiceLocator.getDeviceInfo();
        activity.showToast((CharSequence) messageFormatter.formatName("initial_setup_download_error"));
    }
}
