/*
 * Runnable that carries one progress value and passes it unchanged to onConnectProgress on each
 * listener registered on the headset.
 */
package com.rennotia.blueparrottsdk;

import java.util.List;

class ValueNotifier implements Runnable {
    final BPHeadsetImpl headset;
    final int value;

    ValueNotifier(BPHeadsetImpl headset, int value) {
        this.headset = headset;
        this.value = value;
    }

    @Override
    public void run() {
        for (HeadsetListener li : headset.listeners) {
            li.onConnectProgress(value);
        }
    }
}
