/*
 * Runnable that calls onModeUpdate on every listener of the receiver's headset.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class StateEndNotifier implements Runnable {
    final BPHeadsetImpl.BTReceiver receiver;

    StateEndNotifier(BPHeadsetImpl.BTReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        for (HeadsetListener li : receiver.headset.listeners) {
            li.onModeUpdate();
        }
    }
}
