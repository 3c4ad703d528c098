/*
 * Runnable posted when the headset profile service disconnects; it reaches the headset through the
 * profile listener and reports onConnectFailure code 9 to each listener.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class DisconnectNotifier implements Runnable {
    final ProfileServiceListener profileListener;

    DisconnectNotifier(ProfileServiceListener profileListener) {
        this.profileListener = profileListener;
    }

    @Override
    public void run() {
        for (HeadsetListener li : profileListener.headset.listeners) {
            li.onConnectFailure(9);
        }
    }
}
