/*
 * Rx consumer that switches the main activity between its populated main view, for true, and its
 * empty view, for false.
 */
package com.seldezo.ui;

import io.reactivex.rxjava3.functions.Consumer;

public final class BooleanStateConsumer implements Consumer {
    public final MainActivity activity;

    public BooleanStateConsumer(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void accept(Object o) {
        // A value that is not a Boolean fails this cast with ClassCastException.
        Boolean value = (Boolean) o;
        if (value) {
            this.activity.updateMainView(false, false);
        } else {
            this.activity.showEmptyView();
        }
    }
}
