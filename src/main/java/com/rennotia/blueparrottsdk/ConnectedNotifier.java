/*
 * Runnable that reports onConnectFailure with code 2 to each listener registered on the headset
 * when it runs.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class ConnectedNotifier implements Runnable {
    final BPHeadsetImpl headset;

    ConnectedNotifier(BPHeadsetImpl headset) {
        this.headset = headset;
    }

    @Override
    public void run() {
        for (HeadsetListener li : headset.listeners) {
            li.onConnectFailure(2);
        }
    }
}
