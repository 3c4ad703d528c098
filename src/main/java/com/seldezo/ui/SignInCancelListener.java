package com.seldezo.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel of the "sign in as" confirmation: the dialog closes and nothing is signed in.
 */
final class SignInCancelListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final BaseDialogController dialog;

    SignInCancelListener(Activity activity, BaseDialogController dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
