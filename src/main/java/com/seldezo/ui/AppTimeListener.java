/*
 * Timer listener that forwards each tick to the application's connectivity timer handler, while
 * timer updates go to the shared TimeListenerSupport default.
 */
package com.seldezo.ui;

import com.seldezo.core.TimeListenerSupport;
import com.seldezo.core.timing.TimeListener;

public final class AppTimeListener implements TimeListener {
    public final SeldezoBaseApplication application;

    @Override
    public final void onTimer(long time) {
        this.application.onConnectivityTimer(time);
    }

    public AppTimeListener(SeldezoBaseApplication application) {
        this.application = application;
    }

    @Override
    public void onTimerUpdate(long time) {
        TimeListenerSupport.onTimerUpdate(this, time);
    }
}
