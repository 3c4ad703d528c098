/*
 * Posted runnable that calls onConnected on every registered listener in list order, logging once
 * before each call.
 */
package com.rennotia.blueparrottsdk;

import android.util.Log;

class NotifyConnectTask implements Runnable {

    final BPHeadsetImpl service;

    NotifyConnectTask(BPHeadsetImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        // notify
        for (HeadsetListener l : this.service.listeners) {
            Log.d(BPHeadsetImpl.TAG, "BLE_OPERATION_CONNECTED calling l.onConnect");
            l.onConnected();
        }
    }
}
