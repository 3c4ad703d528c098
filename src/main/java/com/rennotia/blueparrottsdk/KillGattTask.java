/*
 * Runs when a GATT operation times out. It drops pending operations, disconnects, posts
 * KillGattTimeoutTask, and sets the connected state to 0.
 */
package com.rennotia.blueparrottsdk;

import android.util.Log;

class KillGattTask implements Runnable {

    final BPHeadsetImpl service;

    KillGattTask(BPHeadsetImpl service) {
        this.service = service;
    }
    @Override
    public void run() {
        Log.d(BPHeadsetImpl.TAG, "Timed out Killing operations mBLEKillOperations");

        // Cleared before disconnecting, so nothing left from the connect sequence is dequeued
        // afterwards.
        this.service.operationQueue.clear();
        this.service.disconnect();
        this.service.mainHandler.post(new KillGattTimeoutTask(this));
        this.service.setConnectedState(0);
    }
}
