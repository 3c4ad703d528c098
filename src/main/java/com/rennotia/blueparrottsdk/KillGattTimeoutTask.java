/*
 * Reports a GATT timeout to each listener: mode update failure 3 when sdkRequested is true,
 * otherwise connect failure 10.
 */
package com.rennotia.blueparrottsdk;

class KillGattTimeoutTask implements Runnable {

    final KillGattTask killTask;

    KillGattTimeoutTask(KillGattTask killTask) {
        this.killTask = killTask;
    }

    @Override
    public void run() {
        for (HeadsetListener l : this.killTask.service.listeners) {
            if (this.killTask.service.sdkRequested == true) {
                l.onModeUpdateFailure(3);
            } else {
                l.onConnectFailure(10);
            }
        }
    }
}
