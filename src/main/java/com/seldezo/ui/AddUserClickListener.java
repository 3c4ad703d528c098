/*
 * Click handler for adding a user: it hides the keyboard first. With camera permission it opens
 * the QR capture screen in ANY mode. Otherwise it asks for permission, with an AddUserCallback to
 * continue.
 */
package com.seldezo.ui;

import android.view.View;

import com.seldezo.core.CameraPermission;

public final class AddUserClickListener implements View.OnClickListener {
    public final AddUserActivity activity;

    @Override
    public final void onClick(View view) {
        AddUserActivity activity = this.activity;
        activity.getClass();
        KeyboardUtils.hideKeyboard(activity);
        if (CameraPermission.isGranted()) {
            // The capture result comes back to the activity under request code 11.
            activity.startActivityForResult(
                    QRCodeCaptureActivity.createIntent(activity, QRCodeCaptureActivity.Mode.ANY,
                            "add_contact"), 11);
        } else {
            activity.requestPermissionsFlags(false, 1, new AddUserCallback(activity));
        }
    }

    public AddUserClickListener(AddUserActivity activity) {
        this.activity = activity;
    }
}
