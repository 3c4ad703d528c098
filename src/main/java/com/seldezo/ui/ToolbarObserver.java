package com.seldezo.ui;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The toolbar's search mode switched: the main screen rebuilds its options menu.
 */
final class ToolbarObserver implements Consumer<Object> {
    private final MainActivity activity;

    ToolbarObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object searching) {
        activity.updateMenu();
    }
}
