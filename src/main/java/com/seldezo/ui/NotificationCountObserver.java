package com.seldezo.ui;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The count of notifications shown changed: the main screen rebuilds its menu (the "clear
 * notifications" item shows while the count is above zero).
 */
final class NotificationCountObserver implements Consumer<Object> {
    private final MainActivity activity;

    NotificationCountObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object count) {
        activity.updateMenu();
    }
}
