/*
 * Reports mode update failure 1 to every listener registered with the service.
 */
package com.rennotia.blueparrottsdk;

class NotifyStateTask implements Runnable {

    final BPHeadsetImpl service;

    NotifyStateTask(BPHeadsetImpl service) {
        this.service = service;
    }
    @Override
    public void run() {
        for (HeadsetListener l : this.service.listeners) {
            l.onModeUpdateFailure(1);
        }
    }
}
