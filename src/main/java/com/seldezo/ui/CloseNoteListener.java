package com.seldezo.ui;

import android.content.DialogInterface;

/**
 * OK of a note dialog: it closes.
 */
final class CloseNoteListener implements DialogInterface.OnClickListener {
    private final BaseDialogController dialog;

    CloseNoteListener(BaseDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
