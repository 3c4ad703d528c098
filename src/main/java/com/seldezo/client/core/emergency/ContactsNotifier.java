/*
 * Runs one of two callbacks for an EmergencyManager held as owner, chosen by kind. Kind 0 resets
 * the timeout task's signal, then tells the settings store's Alerter about a single or multiple
 * update, depending on the manager's count. Kind 1 tells the Alerter to reset. The owner must be
 * an EmergencyManager or the casts fail.
 */
package com.seldezo.client.core.emergency;

import app.collections.Action;

import com.seldezo.client.core.Alerter;

public final class ContactsNotifier implements Action {
    public final int kind;
    public final Object owner;

    public ContactsNotifier(int type, Object owner) {
        kind = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            EmergencyManager.getTimeoutTask((EmergencyManager) owner).resetSignal();
            // A count of 1 gives onSingleUpdate, above 1 gives onMultipleUpdate, and 0 or below
            // gives only the reset.
            if (EmergencyManager.getCount((EmergencyManager) owner) == 1L) {
                Alerter listener = EmergencyManager.getClient((EmergencyManager) owner).getSettingsStore();
                // With no Alerter, nobody is notified, but the signal reset has already happened.
                if (listener != null)
                    listener.onSingleUpdate(EmergencyManager.getTimeoutTask((EmergencyManager) owner));
            } else if (EmergencyManager.getCount((EmergencyManager) owner) > 1L) {
                Alerter listener = EmergencyManager.getClient((EmergencyManager) owner).getSettingsStore();
                if (listener != null) {
                    listener.onMultipleUpdate(EmergencyManager.getTimeoutTask((EmergencyManager) owner));
                }
            }
            return;
        case 1:
            Alerter listener = EmergencyManager.getClient((EmergencyManager) owner).getSettingsStore();
            if (listener != null)
                listener.onReset();
            return;
        // Any other kind throws a NullPointerException.
        default:
            throw null;
        }
    }
}
