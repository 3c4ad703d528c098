package com.seldezo.ui;

import com.seldezo.client.core.ConfigObserver;
import com.seldezo.platform.AppServices;

import shared.common.app.ActivityCallbacks;

/**
 * Watches the settings the talk screen's actions menu depends on (live location, sending a
 * location): a change may arrive on any thread, so the menu is refreshed on the main thread.
 */
final class SettingChangeListener implements ConfigObserver {
    private final TalkActionsMenu menu;

    /** The application the change is reported through. */
    private final ActivityCallbacks owner;

    SettingChangeListener(TalkActionsMenu menu, ActivityCallbacks owner) {
        this.menu = menu;
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        AppServices.getUiHandler().post(menu::refresh);
    }
}
