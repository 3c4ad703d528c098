/*
 * Reports connect failure 8 to each listener; it is posted when the firmware string read over GATT
 * does not start with "2".
 */
package com.rennotia.blueparrottsdk;

class NotifyHeadsetFirmwareTask implements Runnable {

    final GattCallbackHandler gattCallback;

    NotifyHeadsetFirmwareTask(GattCallbackHandler gattCallback) {
        this.gattCallback = gattCallback;
    }

    @Override
    public void run() {
        for (HeadsetListener l : this.gattCallback.service.listeners) {
            l.onConnectFailure(8);
        }
    }
}
