/*
 * Listens for system broadcasts and forwards them: ringer mode and interruption filter changes
 * make the service update its ringer mode, while time and time zone changes reset TimeUtils. Any
 * other action is ignored.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldezo.platform.TimeUtils;

class SystemEventReceiver extends BroadcastReceiver {
    SystemEventReceiver(Svc service) {
        this.service = service;
    }
    final Svc service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
            service.updateRingerMode();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            TimeUtils.reset();
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            TimeUtils.reset();
        } else if ("android.app.action.INTERRUPTION_FILTER_CHANGED".equals(action)) {
            service.updateRingerMode();
        }
    }
}
