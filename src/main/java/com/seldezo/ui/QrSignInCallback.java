/*
 * Relays the outcome of a QR sign-in to its capture activity, whether it arrives as a status
 * result or a credentials fetch. Success calls signInWithQrCode with the scanned payload; failure
 * shows a localized error.
 */
package com.seldezo.ui;

import com.seldezo.client.core.CredentialsFetcher;
import com.seldezo.client.core.StatusListener;
import com.seldezo.platform.AppGlobals;

class QrSignInCallback implements StatusListener, CredentialsFetcher.Listener {
    final QRCodeCaptureActivity activity;
    final String qrPayload;

    QrSignInCallback(QRCodeCaptureActivity activity, String qrPayload) {
        this.activity = activity;
        this.qrPayload = qrPayload;
    }

    @Override // com.seldezo.client.core.StatusListener
    public void onMessageResult(String username, String displayName, String extraData) {
        activity.signInWithQrCode(displayName, extraData, qrPayload);
    }

    @Override // com.seldezo.client.core.StatusListener
    public void onStatusChanged(int status) {
        // Status 1 selects the invalid-sign-in text; any other status, including error codes
        // forwarded from onError, gets the generic failure text.
        String errorMessage = (status == 1) ? AppGlobals.getDeviceInfo().formatName("qr_capture_invalid_signin") : AppGlobals.getDeviceInfo().formatName("qr_capture_failed_signin");
        activity.showError(errorMessage);
    }

    // The credentials request reports through the same two paths.
    @Override // com.seldezo.client.core.CredentialsFetcher.Listener
    public void onSuccess(String url, String user, String password) {
        // The url fills the username slot, which onMessageResult ignores, so only user and
        // password reach the activity.
        onMessageResult(url, user, password);
    }

    @Override // com.seldezo.client.core.CredentialsFetcher.Listener
    public void onError(int error) {
        onStatusChanged(error);
    }
}
