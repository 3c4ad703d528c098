/*
 * Broadcast receiver that, for any intent, refreshes the running service's media monitor. It does
 * nothing when there is no service instance.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SvcReceiver extends BroadcastReceiver {
    SvcReceiver(Svc svc) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Svc svc = Svc.getInstance();
        if (svc != null) {
            svc.refreshMediaMonitor();
        }
    }
}
