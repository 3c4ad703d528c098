package com.seldezo.ui;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The plugins' menu badge count changed: the main screen redraws its buttons (the back button's
 * badge shows while the count is above zero).
 */
final class PluginCountObserver implements Consumer<Object> {
    private final MainActivity activity;

    PluginCountObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object count) {
        activity.updateButtons();
    }
}
