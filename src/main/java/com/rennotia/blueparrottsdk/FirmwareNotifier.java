/*
 * Runnable posted when the connected device's name is on the firmware list; it reports
 * onConnectFailure code 7 to every headset listener.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class FirmwareNotifier implements Runnable {
    final ProfileServiceListener profileListener;

    FirmwareNotifier(ProfileServiceListener profileListener) {
        this.profileListener = profileListener;
    }

    @Override
    public void run() {
        for (HeadsetListener li : profileListener.headset.listeners) {
            li.onConnectFailure(7);
        }
    }
}
