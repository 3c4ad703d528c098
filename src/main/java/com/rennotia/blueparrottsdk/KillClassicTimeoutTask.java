package com.rennotia.blueparrottsdk;

class KillClassicTimeoutTask implements Runnable {

    final KillClassicTask killTask;

    KillClassicTimeoutTask(KillClassicTask killTask) {
        this.killTask = killTask;
    }
    @Override
    public void run() {
        // With connect method 0 the classic connect is retried once instead of notifying, whatever
        // the number of listeners.
        if (this.killTask.service.sdkRequested != true && this.killTask.service.connectMethod == 0) {
            this.killTask.service.connectedFlag = true;
            this.killTask.service.connectClassic(true);
            return;
        }
        for (HeadsetListener l : this.killTask.service.listeners) {
            if (this.killTask.service.sdkRequested == true) {
                l.onModeUpdateFailure(3);

            } else {
                l.onConnectFailure(10);
            }
        }
    }
}
