package com.seldezo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog of a BaseDialogController: key presses go to the controller first (PTT keys, back),
 * and only keys it leaves alone reach the dialog.
 */
public class KeyAwareDialog extends AlertDialog {
    private final BaseDialogController controller;

    public KeyAwareDialog(BaseDialogController controller, Context context, int theme) {
        super(context, theme);
        this.controller = controller;
    }

    /** The controller's saved state (which dialog this is) goes with the dialog's own state. */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        if (controller != null && controller.savedState != null) {
            state.putAll(controller.savedState);
        }
        return state;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller != null && controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller != null && controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
