package com.seldezo.ui;

import android.app.Activity;
import android.view.View;

/**
 * The About screen's button that opens the system screen of the app's permissions.
 */
final class PermissionsClickListener implements View.OnClickListener {
    private final Activity activity;

    PermissionsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ListUtils.openAppSettings(activity, activity.getPackageName());
    }
}
