/*
 * Dialog button handler that hides the soft keyboard for the given field, then dismisses the
 * builder's dialog. It ignores the dialog interface and button index it receives.
 */
package com.seldezo.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class HideKeyboardClickListener implements DialogInterface.OnClickListener {
    public final EditText field;
    public final DialogBuilder dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditText field = this.field;
        DialogBuilder dialog = this.dialog;
        int state = SeldezoActivity.STATE_NONE;
        KeyboardUtils.hideKeyboardFromView(field);
        dialog.dismiss();
    }

    public HideKeyboardClickListener(EditText field, DialogBuilder dialog) {
        this.field = field;
        this.dialog = dialog;
    }
}
