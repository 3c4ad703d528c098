/*
 * Despite its name, reports connect failure 5 to every listener; it is posted when no
 * headset-profile device was found.
 */
package com.rennotia.blueparrottsdk;

class NotifyConnectedTask implements Runnable {

    final BleProfileServiceListener owner;

    NotifyConnectedTask(BleProfileServiceListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        for (HeadsetListener l : this.owner.service.listeners) {
            l.onConnectFailure(5);
        }
    }
}
