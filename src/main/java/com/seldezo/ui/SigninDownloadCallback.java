/*
 * Completion callback for a customization download started at sign-in, identified by the name
 * given at construction. Both outcomes clear the activity's initialSetupRunning flag and refresh
 * its progress display.
 */
package com.seldezo.ui;

import com.seldezo.client.core.CustomizationCallback;
import com.seldezo.client.core.FetchError;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

class SigninDownloadCallback extends CustomizationCallback {
    final SigninActivity activity;
    final String name;

    SigninDownloadCallback(SigninActivity signinActivity, String s) {
        super();
        activity = signinActivity;
        name = s;
    }

    @Override
    public void onError(FetchError fetchError) {
        // The flag is cleared before updateProgress so the progress display reflects that setup
        // has stopped.
        activity.initialSetupRunning = false;
        activity.updateProgress();
        // Only failure adds a localized toast, and neither outcome finishes the activity.
        MessageFormatter messageFormatter = ServiceLocator.getDeviceInfo();
        activity.showToast((CharSequence) messageFormatter.formatName("initial_setup_download_error"));
    }

    @Override
    public void onSuccess() {
        activity.initialSetupRunning = false;
        activity.updateProgress();
    }

    @Override
    public String getCustomizationId() {
        return name;
    }
}
