/*
 * Extends the PTT button store so that each change notification posts event 118 with the current
 * network session. Without a session the change is not reported.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.SettingsProvider;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ptt.PttButtonStore;

class ShowDisplayTask extends PttButtonStore {
    ShowDisplayTask(SeldezoBase base, SettingsProvider settings) {
        super(settings);
    }

    @Override
    public void notifyChanged() {
        ClientSession session = AppGlobals.getNetwork();
        if (session != null) {
            AppLog.postEvent(118, session);
        }
    }
}
