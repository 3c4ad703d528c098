/*
 * Dialog button handler that applies or cancels a history setting on the activity's model and then
 * refreshes the matching switch. Kinds 0 and 1 apply or cancel the image limit and refresh an
 * ImageLimitSwitch. Kinds 2 and 3 do the same for the duration with a DurationSwitch. Any other
 * kind throws a NullPointerException.
 */
package com.seldezo.ui.settings.history;

import android.content.DialogInterface;

public final class HistoryDialogClickListener
        implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object activity;
    public final Object control;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The button index is ignored; which action runs is fixed by the kind set at
                // construction.
                SettingsHistoryActivity.getModel((SettingsHistoryActivity) activity).applyImageLimit();
                ((ImageLimitSwitch) control).refresh();
                break;
            case 1:
                SettingsHistoryActivity.getModel((SettingsHistoryActivity) activity).cancelImageLimit();
                ((ImageLimitSwitch) control).refresh();
                break;
            case 2:
                SettingsHistoryActivity.getModel((SettingsHistoryActivity) activity).applyDuration();
                ((DurationSwitch) control).refresh();
                break;
            case 3:
                SettingsHistoryActivity.getModel((SettingsHistoryActivity) activity).cancelDuration();
                ((DurationSwitch) control).refresh();
                break;
            default:
                throw null;
        }
    }

    public HistoryDialogClickListener(int n2, Object object, Object object2) {
        kind = n2;
        activity = object;
        control = object2;
    }
}
