/*
 * Runnable that calls onConnected on every listener of the receiver's headset, telling each that
 * the connection is established.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class InitCompleteNotifier implements Runnable {
    final BPHeadsetImpl.BTReceiver receiver;

    InitCompleteNotifier(BPHeadsetImpl.BTReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        for (HeadsetListener li : receiver.headset.listeners) {
            li.onConnected();
        }
    }
}
