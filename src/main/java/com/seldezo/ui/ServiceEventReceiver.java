/*
 * System broadcast receiver for the service. Ringer-mode and interruption-filter changes refresh
 * the service's ringer mode, and time zone or clock changes notify the shared clock.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shared.common.app.Clock;

class ServiceEventReceiver extends BroadcastReceiver {
    final Svc service;

    ServiceEventReceiver(Svc service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
            this.service.updateRingerMode();
        } else if ("android.intent.action.TIMEZONE_CHANGED".equals(action)) {
            Clock.onTimeChanged();
        } else if ("android.intent.action.TIME_SET".equals(action)) {
            Clock.onTimeChanged();
        } else if ("android.app.action.INTERRUPTION_FILTER_CHANGED".equals(action)) {
            this.service.updateRingerMode();
        }
    }
}
