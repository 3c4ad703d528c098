/*
 * Bridges Startable start and stop to SeldezoBase.onStart and onStop, handing each call to the
 * base's post method as a task.
 */
package com.seldezo.ui;

import com.seldezo.client.core.Startable;

public class BaseCallbacks implements Startable {
    final SeldezoBase base;

    public BaseCallbacks(SeldezoBase base) {
        this.base = base;
    }

    @Override
    public void start() {
        base.post(() -> SeldezoBase.onStart(base));
    }

    @Override
    public void stop() {
        base.post(() -> SeldezoBase.onStop(base));
    }
}
