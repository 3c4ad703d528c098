package com.seldezo.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog controller whose subclasses react to its moments: onConfirm when the built dialog is
 * to be shown (by default it is shown; a screen may show it through its host instead), onStart and
 * onShow when it appears, onBackPressed for the back key and onDismiss when it goes.
 */
public class DialogBuilder extends SignalDialog {
    /** The dialog while it exists (the same as dialog). */
    public AlertDialog alertDialog;

    public DialogBuilder(boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton) {
        super(cancelOnTouchOutside, hasPositiveButton, hasNegativeButton);
    }

    public DialogBuilder(boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton, Refreshable cancelCallback) {
        super(cancelOnTouchOutside, hasPositiveButton, hasNegativeButton, cancelCallback);
    }

    @Override
    public Dialog createDialogWithOptions(Context context, CharSequence title, View view, boolean light, boolean hideTitle) {
        Dialog d = super.createDialogWithOptions(context, title, view, light, hideTitle);
        alertDialog = dialog;
        if (dialog != null) {
            dialog.setOnShowListener(new ShowListener(this));
        }
        return d;
    }

    /** Builds the dialog; the caller sets its buttons and shows it (or hands it on with onConfirm). */
    public Dialog create(Context context, CharSequence title, View view, boolean light) {
        return createDialog(context, title, view, light);
    }

    @Override
    public Dialog show() {
        Dialog d = super.show();
        if (d != null) {
            onShow();
        }
        return d;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
            onBackPressed();
            return true;
        }
        return super.handleKeyUp(keyCode, event);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        alertDialog = null;
        onDismiss();
    }

    /** The built dialog is to be shown: by default it is shown here. */
    public void onConfirm() {
        show();
    }

    /** The dialog became visible (its listeners can start). */
    public void onStart() {
    }

    public void onShow() {
    }

    /** Back does what it does in any dialog (cancel when cancelable) unless a subclass does something else. */
    public void onBackPressed() {
        if (dialog != null) {
            dialog.onBackPressed();
        }
    }

    public void onDismiss() {
    }
}
