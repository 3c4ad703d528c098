package com.rennotia.blueparrottsdk;

class KillClassicTimeoutTask implements Runnable {

    final KillClassicTask killTask;

    KillClassicTimeoutTask(KillClassicTask killTask) {
        this.killTask = killTask;
    }
    @Override
    public void run() {
        for (HeadsetListener l : this.killTask.service.listeners) {
            if (this.killTask.service.sdkRequested == true) {
                l.onModeUpdateFailure(3);

            } else {
                // With connect method 0 this retries the classic connect instead of notifying. It
                // runs once per listener, so several listeners cause several retries.
                if (this.killTask.service.connectMethod == 0) {
                    this.killTask.service.connectedFlag = true;
                    this.killTask.service.connectClassic(true);
                } else {
                    l.onConnectFailure(10);
                }
            }
        }
    }
}
