/*
 * Customization download callback tied to an AccountsPanel. Success does nothing, while an error
 * logs an initial_setup_download_error event against the panel's App, unless that App is null. The
 * customization id is the key given at construction.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.CustomizationCallback;
import com.seldezo.client.core.FetchError;

class InitialSetupErrorCallback extends CustomizationCallback {
    InitialSetupErrorCallback(AccountsPanel panel, String key) {
        owner = panel;
        this.key = key;
    }

    final AccountsPanel owner;
    final String key;

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(FetchError error) {
        App app = owner.app;
        if (app == null)
            return;
        AppLog.logEvent("initial_setup_download_error", app);
    }

    @Override
    public String getCustomizationId() {
        return key;
    }
}
