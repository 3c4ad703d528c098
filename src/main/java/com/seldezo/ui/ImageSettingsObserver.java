package com.seldezo.ui;

import com.seldezo.client.core.ConfigObserver;

/**
 * The image size setting changed while the send-image menu of ProfileImageCallback2 is shown:
 * the change may come on any thread, so the menu's rows are redrawn on the UI thread.
 */
final class ImageSettingsObserver implements ConfigObserver {
    private final ProfileImageCallback2 source;
    private final DialogHolder menu;

    ImageSettingsObserver(ProfileImageCallback2 source, DialogHolder menu) {
        this.source = source;
        this.menu = menu;
    }

    @Override
    public void onChanged() {
        source.activity.runOnUiThread(menu::refreshItems);
    }
}
