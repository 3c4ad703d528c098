package com.seldezo.ui;

import com.seldezo.client.core.ConfigObserver;

/**
 * The image size setting changed while the send-image menu of SendImageSourceCallback is shown:
 * the change may come on any thread, so the menu's rows are redrawn on the UI thread.
 */
final class ImageSettingsObserver implements ConfigObserver {
    private final SendImageSourceCallback source;
    private final DialogHolder menu;

    ImageSettingsObserver(SendImageSourceCallback source, DialogHolder menu) {
        this.source = source;
        this.menu = menu;
    }

    @Override
    public void onChanged() {
        source.activity.runOnUiThread(menu::refreshItems);
    }
}
