package com.rennotia.blueparrottsdk;

/**
 * Ignores every pending result passed to it.
 */
class NoOpResultHandler implements b.b.b.a0 {

    NoOpResultHandler(BPHeadsetImpl headset) {
    }

    @Override
    public void a(b.b.b.h0 pendingResult) {
    }
}
