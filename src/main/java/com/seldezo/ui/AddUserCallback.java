package com.seldezo.ui;

import com.seldezo.core.CameraPermission;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.permission.PermissionResultListener;

/**
 * Answers the add-user screen's camera permission request: with the permission the QR scan starts
 * (its result comes back to onActivityResult with request code 11), without it a toast says so.
 */
final class AddUserCallback implements PermissionResultListener {
    final AddUserActivity activity;

    AddUserCallback(AddUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int requestCode, int result) {
        if (!activity.isAlive()) {
            return;
        }
        if (CameraPermission.isGranted()) {
            activity.startActivityForResult(
                    QRCodeCaptureActivity.createIntent(activity, QRCodeCaptureActivity.Mode.ANY,
                            "add_contact"), 11);
        } else {
            activity.showToast(AppServices.getStrings().get("toast_qrcode_permission_error"));
        }
    }
}
