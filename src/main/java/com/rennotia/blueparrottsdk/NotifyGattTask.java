/*
 * Calls onModeUpdate on every listener of the service, one after another in list order.
 */
package com.rennotia.blueparrottsdk;

class NotifyGattTask implements Runnable {

    final BPHeadsetImpl service;

    NotifyGattTask(BPHeadsetImpl service) {
        this.service = service;
    }


    @Override
    public void run() {
        // notify
        for (HeadsetListener l : this.service.listeners) {
            l.onModeUpdate();
        }
    }
}
