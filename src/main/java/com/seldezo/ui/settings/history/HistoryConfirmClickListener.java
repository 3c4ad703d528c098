/*
 * Dialog button handler that only dismisses its target. Kind 0 casts the target to NoStorageAlert
 * and kind 1 to BaseDialogController. The button pressed is ignored, and any other kind throws a
 * NullPointerException.
 */
package com.seldezo.ui.settings.history;

import android.content.DialogInterface;

import com.seldezo.ui.BaseDialogController;

public final class HistoryConfirmClickListener
        implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((NoStorageAlert) target).dismiss();
                break;
            case 1:
                ((BaseDialogController) target).dismiss();
                break;
            default:
                throw null;
        }
    }

    public HistoryConfirmClickListener(int n2, Object object) {
        kind = n2;
        target = object;
    }
}
