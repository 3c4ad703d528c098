package com.rennotia.blueparrottsdk;

import java.util.List;

/**
 * Provides notification that the attempt to set up a connection has failed.
 */
class ConnectFailedNotifier implements Runnable {

    final BPHeadsetImpl headset;

    ConnectFailedNotifier(BPHeadsetImpl h2) {
        headset = h2;
    }

    @Override
    public void run() {
        for (HeadsetListener hs : headset.listeners) {
            // Failure is reported as 2. connectClassic posts this when the adapter is missing or
            // disabled.
            hs.onConnectFailure(2);
        }
    }
}
