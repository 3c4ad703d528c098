/*
 * Applies settings changes: addObserver pushes the log level to the file store at once, while
 * removeObserver hands the settings to the base handler as message 15, delivered 2000 ms later.
 */
package com.seldezo.ui;

import com.seldezo.client.core.SettingsListener;
import com.seldezo.client.core.SettingsProvider;
import com.seldezo.platform.AppGlobals;

class ClientEventHandler implements SettingsListener {
    final SeldezoBase base;

    ClientEventHandler(SeldezoBase base) {
        this.base = base;
    }

    @Override
    public void addObserver(SettingsProvider settings) {
        // The log level setting's value must be an Integer or the cast throws.
        AppGlobals.getFileStore().setLevel((Integer) settings.logLevel().getValue());
    }

    @Override
    public void removeObserver(SettingsProvider settings) {
        base.handler.sendMessageDelayed(base.handler.obtainMessage(15, settings), 2000);
    }
}
