/*
 * Runnable posted when the profile service connects without an accepted device; it reports
 * onConnectFailure code 5 to every headset listener.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class ModeChangeNotifier implements Runnable {
    final ProfileServiceListener profileListener;

    ModeChangeNotifier(ProfileServiceListener profileListener) {
        this.profileListener = profileListener;
    }

    @Override
    public void run() {
        for (HeadsetListener li : profileListener.headset.listeners) {
            li.onConnectFailure(5);
        }
    }
}
