package com.seldezo.ui;

import android.content.DialogInterface;

import com.seldezo.client.core.updates.UpdateInfo;

/**
 * "Remind later" in the update dialog: the dialog closes and the update is offered again the
 * next time the app checks.
 */
final class RemindLaterListener implements DialogInterface.OnClickListener {
    private final BaseDialogController dialog;
    private final UpdateInfo update;

    RemindLaterListener(BaseDialogController dialog, UpdateInfo update) {
        this.dialog = dialog;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
