/*
 * A dialog button listener that, by kind, either invokes a Kotlin no-argument function or
 * dismisses a SignalDialog. The dialog and button index passed in are ignored.
 */
package com.seldezo.ui.shareddevicesplugin;

import android.content.DialogInterface;

import com.seldezo.ui.SignalDialog;

public final class DeviceDialogClickListener implements DialogInterface.OnClickListener {
    public DeviceDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((kotlin.jvm.functions.Function0<?>)target).invoke();
                break;
            case 1:
                ((SignalDialog)target).dismiss();
                break;
            default:
                // Any other kind throws a NullPointerException.
                throw null;
        }
    }

}
