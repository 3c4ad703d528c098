package com.rennotia.blueparrottsdk;

import java.util.List;

class DisconnectNotifier2 implements Runnable {

    final BPHeadsetImpl headset;

    DisconnectNotifier2(BPHeadsetImpl h2) {
        headset = h2;
    }


    @Override
    public void run() {
        // Runs on mainHandler. Every registered listener gets onDisconnected, in the order added.
        for (HeadsetListener hs : (List<HeadsetListener>) headset.listeners) {
            hs.onDisconnected();
        }
    }
}
