/*
 * Calls onDisconnected on each listener after a GATT disconnect that was not ignored, reaching
 * them through the callback's service.
 */
package com.rennotia.blueparrottsdk;

class NotifyGattDisconnectTask implements Runnable {

    final GattCallbackHandler gattCallback;

    NotifyGattDisconnectTask(GattCallbackHandler gattCallback) {
        this.gattCallback = gattCallback;
    }

    @Override
    public void run() {
        for (HeadsetListener l : this.gattCallback.service.listeners) {
            l.onDisconnected();
        }
    }
}
