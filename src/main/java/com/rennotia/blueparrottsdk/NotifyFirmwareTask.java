/*
 * Reports connect failure 7 to each listener; it is posted when the connected device's name is on
 * the refused-name list.
 */
package com.rennotia.blueparrottsdk;

class NotifyFirmwareTask implements Runnable {

    final BleProfileServiceListener owner;

    NotifyFirmwareTask(BleProfileServiceListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (HeadsetListener l : this.owner.service.listeners) {
            l.onConnectFailure(7);
        }
    }
}
