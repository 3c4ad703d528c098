/*
 * Dialog show listener that calls the builder's onStart once the dialog is actually displayed.
 */
package com.seldezo.ui;

import android.content.DialogInterface;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final DialogBuilder dialog;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.onStart();
    }

    public ShowListener(DialogBuilder dialog) {
        this.dialog = dialog;
    }
}
