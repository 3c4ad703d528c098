/*
 * connectClassic posts this when an unforced connect finds the state already at 1 or 2, and it
 * tells listeners through onConnectFailure.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

/**
 * Notifies listeners of the current connection state.
 */
class StateNotifier implements Runnable {

    final BPHeadsetImpl headset;

    StateNotifier(BPHeadsetImpl h2) {

        headset = h2;

    }

    @Override
    public void run() {
        for (HeadsetListener hs : headset.listeners) {
            // Ready (2) gives reason 3; connecting (1) gives reason 4.
            hs.onConnectFailure(headset.connectedState == 2 ? 3 : 4);
        }

    }
}
