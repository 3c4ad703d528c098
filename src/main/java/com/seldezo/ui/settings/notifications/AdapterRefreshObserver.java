/*
 * A lifecycle Observer that redraws a notification settings adapter whenever the observed value
 * changes, with kind choosing which adapter class the target is.
 */
package com.seldezo.ui.settings.notifications;

import androidx.lifecycle.Observer;

import java.util.List;

public final class AdapterRefreshObserver implements Observer {
    /** The kind that redraws a SettingsNotificationsAdapter. */
    public static final int ITEMS = 1;

    public AdapterRefreshObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object value) {
        // The value must be a List or the cast throws. Kind 0 targets a
        // NotificationSettingsAdapter, and any kind other than 0 or 1 throws a
        // NullPointerException.
        switch (kind) {
            case 0:
                List list0 = (List) value;
                ((NotificationSettingsAdapter)target).notifyDataSetChanged();
                break;
            case 1:
                List list1 = (List) value;
                ((SettingsNotificationsAdapter)target).notifyDataSetChanged();
                break;
            default:
                throw null;
        }
    }

}
