/*
 * Reports connect failure 9 to each listener; it is posted when the profile service disconnects.
 */
package com.rennotia.blueparrottsdk;

class NotifyDisconnectTask implements Runnable {

    final BleProfileServiceListener owner;

    NotifyDisconnectTask(BleProfileServiceListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        for (HeadsetListener l : this.owner.service.listeners) {
            l.onConnectFailure(9);
        }
    }
}
