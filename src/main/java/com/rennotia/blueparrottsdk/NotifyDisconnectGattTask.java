/*
 * Calls onDisconnected on every listener registered with the service it was built with, in list
 * order.
 */
package com.rennotia.blueparrottsdk;

class NotifyDisconnectGattTask implements Runnable {

    final BPHeadsetImpl service;

    NotifyDisconnectGattTask(BPHeadsetImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        for (HeadsetListener l : this.service.listeners) {
            l.onDisconnected();
        }
    }
}
