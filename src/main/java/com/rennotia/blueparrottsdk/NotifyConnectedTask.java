package com.rennotia.blueparrottsdk;

/**
 * Posted when the profile proxy gives no device. Reports state 5 to every listener.
 */
class NotifyConnectedTask implements Runnable {

    final ProfileServiceListener2 owner;

    NotifyConnectedTask(ProfileServiceListener2 owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        for (HeadsetListener l : this.owner.service.listeners) {
            l.onConnectFailure(5);
        }
    }
}
