package com.seldezo.ui;

import android.content.DialogInterface;

/** The close button of ImagePickActivity's permission error: closes the dialog and ends the pick. */
class CloseDialogListener implements DialogInterface.OnClickListener {
    private final ImagePickActivity activity;
    private final BaseDialogController dialog;

    CloseDialogListener(ImagePickActivity activity, BaseDialogController dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
