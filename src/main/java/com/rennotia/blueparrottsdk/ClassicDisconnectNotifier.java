/*
 * Runs on mainHandler after disconnectClassic sets the state to 0, and calls onDisconnected on
 * every registered listener.
 */
package com.rennotia.blueparrottsdk;

class ClassicDisconnectNotifier implements Runnable {

    final BPHeadsetImpl headset;

    ClassicDisconnectNotifier(BPHeadsetImpl headset) {
        this.headset = headset;
    }


    @Override
    public void run() {
        for (HeadsetListener hs : headset.listeners) {
            hs.onDisconnected();
        }
    }
}
