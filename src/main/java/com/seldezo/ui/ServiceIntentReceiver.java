/*
 * Receives command intents for the service. It either handles them at once or, while the service's
 * keepAlive flag is set, queues copies of them.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class ServiceIntentReceiver extends BroadcastReceiver {
    final Svc service;

    ServiceIntentReceiver(Svc service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents are ignored.
        if (intent != null) {
            if (Svc.keepAlive) {
                // The pending list is created lazily, on the first queued command.
                if (this.service.pendingCommands == null) {
                    this.service.pendingCommands = new ArrayList<>();
                }
                // A copy is queued, so the stored command is a separate object from the
                // broadcast's intent.
                this.service.pendingCommands.add(new Intent(intent));
                return;
            }
            this.service.handleCommand(intent);
        }
    }
}
