/*
 * Reports the outcome of fetching a customization for the initial setup screen. getCustomizationId
 * hands back the download URL given at construction. Both outcomes clear the activity's qrScanned
 * flag and hide its progress. Success then finishes the activity, while an error shows a toast and
 * leaves the activity open.
 */
package com.seldezo.ui;

import com.seldezo.client.core.CustomizationCallback;
import com.seldezo.client.core.FetchError;
import com.seldezo.platform.AppGlobals;

class InitialSetupDownloadListener extends CustomizationCallback {
    final InitialSetupActivity activity;
    final String downloadUrl;

    InitialSetupDownloadListener(InitialSetupActivity activity, String downloadUrl) {
        super();
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onSuccess() {
        activity.qrScanned = false;
        activity.showProgress(false);
        activity.finish();
    }

    @Override
    public String getCustomizationId() {
        return downloadUrl;
    }

    @Override
    public void onError(FetchError error) {
        activity.qrScanned = false;
        activity.showProgress(false);
        activity.showToast((CharSequence) AppGlobals.getDeviceInfo().formatName("initial_setup_download_error"));
    }
}
