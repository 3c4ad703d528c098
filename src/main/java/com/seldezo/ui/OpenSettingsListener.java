package com.seldezo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;

/**
 * "Settings" of the note that the app started with the device: the note closes and the behaviour
 * settings open, where starting with the device is turned on or off.
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final BaseDialogController dialog;

    OpenSettingsListener(Activity activity, BaseDialogController dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        ListUtils.startActivitySafe(activity, new Intent(activity, SettingsBehaviorActivity.class));
    }
}
