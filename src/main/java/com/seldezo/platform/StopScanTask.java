package com.seldezo.platform;

/** Ends the full or the fast BLE scan on the manager's handler. */
final class StopScanTask implements Runnable {
    private final BleButtonManager owner;
    private final boolean fast;

    StopScanTask(BleButtonManager owner, boolean fast) {
        this.owner = owner;
        this.fast = fast;
    }

    @Override
    public void run() {
        owner.stopScan(fast);
    }
}
