/*
 * Runs when a classic connect attempt times out. It disconnects, posts KillClassicTimeoutTask to
 * the main handler to retry or report, and then sets the connected state to 0.
 */
package com.rennotia.blueparrottsdk;

import android.util.Log;

class KillClassicTask implements Runnable {

    final BPHeadsetImpl service;

    KillClassicTask(BPHeadsetImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.d(BPHeadsetImpl.TAG, "Timed out Killing operations mClassicKillOperations");

        this.service.disconnect();
        this.service.mainHandler.post(new KillClassicTimeoutTask(this));
        this.service.setConnectedState(0);
    }
}
