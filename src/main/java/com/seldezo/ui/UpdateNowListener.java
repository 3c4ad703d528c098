package com.seldezo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.seldezo.client.core.updates.UpdateInfo;

/**
 * "Update now" in the update dialog: the dialog closes and the update's page opens.
 */
final class UpdateNowListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final BaseDialogController dialog;
    private final UpdateInfo update;

    UpdateNowListener(Activity activity, BaseDialogController dialog, UpdateInfo update) {
        this.activity = activity;
        this.dialog = dialog;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        String url = (update != null) ? update.getUrl() : null;
        if (url == null || url.isEmpty()) {
            return;
        }
        ListUtils.startActivitySafe(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
