package com.seldezo.ui;

import android.content.DialogInterface;

/**
 * "No" of the delete-contact confirmation: closes the dialog and deletes nothing.
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener {
    private final BaseDialogController dialog;

    CancelDeleteListener(BaseDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.dismiss();
    }
}
