/*
 * Starts the QR sign-on scanner, first requesting camera permission when it is missing and
 * rechecking it in the result callback before launching. After a permission result it acts only
 * while the activity is still alive, and a denial shows a toast.
 */
package com.seldezo.ui;

import android.content.Intent;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.platform.permission.PermissionResultListener;

public class QrScanLauncher {
    QrScanLauncher(SeldezoActivity activity) {
        this.activity = activity;
    }

    void scanQrCode(QRCodeCaptureActivity.Mode accountType) {
        if (!PermissionHelper.hasCamera()) {
            PermissionResultListener listener =  (name, state) -> {
                if (PermissionHelper.hasCamera()) {
                    if (activity.isAlive()) {
                        launchScanner(accountType);
                    }
                } else {
                    if (activity.isAlive()) {
                        activity.showToast((CharSequence) ServiceLocator.getDeviceInfo().getString("toast_qrcode_permission_error"));
                    }
                }
            };
            activity.requestPermissionsFor1(null, listener);
        } else {
            launchScanner(accountType);
        }
    }

    private void launchScanner(QRCodeCaptureActivity.Mode accountType) {
        try {
            // Any failure to build or start the scanner intent is logged rather than propagated.
            Intent intent = QRCodeCaptureActivity.createIntent(activity, accountType, "sign_on");
            activity.startActivityForResult(intent, QR_REQUEST);
        } catch (Throwable e) {
            AppLog.error("(ASO) Failed to launch QR scanner", "entry", "(ASO) Failed to launch QR scanner", e);
        }
    }

    private SeldezoActivity activity;

    /**
     * Request code passed with the scanner launch, for matching its result in the activity.
     */
    private static final int QR_REQUEST = 11;
}
