/*
 * Broadcast receiver that passes intents to the service's handleCommand, or queues them while
 * Svc.keepAlive is set.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class SvcIntentReceiver extends BroadcastReceiver {
    final Svc service;

    SvcIntentReceiver(Svc svc) {
        super();
        service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped.
        if (intent == null) {
            return;
        }
        if (Svc.keepAlive) {
            if (service.pendingCommands == null) {
                service.pendingCommands = new ArrayList();
            }
            // A copy of the intent is queued, and the list is created on the first queued intent.
            service.pendingCommands.add(new Intent(intent));
            return;
        }
        service.handleCommand(intent);
    }
}
