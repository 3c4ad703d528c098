package com.seldezo.ui;

import android.content.DialogInterface;

/**
 * The "app manager" button of ImagePickActivity's permission error: closes the dialog, opens the
 * app's system settings (where the permission can be granted) while the picker is alive, and ends
 * the pick.
 */
class OpenAppManagerListener implements DialogInterface.OnClickListener {
    private final ImagePickActivity activity;
    private final BaseDialogController dialog;

    OpenAppManagerListener(ImagePickActivity activity, BaseDialogController dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.dismiss();
        if (activity.isAlive()) {
            ListUtils.openAppSettings(activity, activity.getPackageName());
        }
        activity.finish();
    }
}
