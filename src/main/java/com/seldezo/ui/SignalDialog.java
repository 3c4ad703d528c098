package com.seldezo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.View;

/**
 * A message dialog with two buttons (BaseDialogController) under the names the screens use: first
 * and second button, auto-dismiss after a button, and a cancel button that can be turned off.
 */
public class SignalDialog extends BaseDialogController {
    private boolean autoDismiss;
    /** The dialog shows an operation in progress (a sign-in that can be cancelled), not just a message. */
    boolean showsProgress;

    public SignalDialog(boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton) {
        super(cancelOnTouchOutside, hasPositiveButton, hasNegativeButton);
    }

    public SignalDialog(boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton, Refreshable cancelCallback) {
        super(cancelOnTouchOutside, hasPositiveButton, hasNegativeButton, cancelCallback);
    }

    /** A button press closes the dialog after the button's own action. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    private DialogInterface.OnClickListener wrap(final DialogInterface.OnClickListener listener) {
        return (dialogInterface, which) -> {
            if (listener != null) {
                listener.onClick(dialogInterface, which);
            }
            if (autoDismiss) {
                dismiss();
            }
        };
    }

    public void setFirstButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, wrap(listener));
    }

    public void setSecondButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, wrap(listener));
    }

    /** Whether the cancel (second) button can be pressed. */
    public void setCancelEnabled(boolean enabled) {
        setNegativeEnabled(enabled);
    }

    public Dialog create(Context context, CharSequence title, View view, boolean light) {
        return createDialog(context, title, view, light);
    }
}
