/*
 * Runs on mainHandler when resetConnection on a classic link finds the headset not ready, and
 * reports onModeUpdateFailure with reason 1.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class ConnectingNotifier implements Runnable {

    final BPHeadsetImpl headset;

    ConnectingNotifier(BPHeadsetImpl h2) {
        headset = h2;
    }

    @Override
    public void run() {
        for (HeadsetListener hs : headset.listeners) {
            hs.onModeUpdateFailure(1);
        }
    }
}
