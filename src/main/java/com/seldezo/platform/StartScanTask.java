package com.seldezo.platform;

/** Starts a BLE scan on the manager's handler: a full scan, or a fast one that only reconnects known buttons. */
final class StartScanTask implements Runnable {
    private final BleButtonManager owner;
    private final boolean fast;

    StartScanTask(BleButtonManager owner, boolean fast) {
        this.owner = owner;
        this.fast = fast;
    }

    @Override
    public void run() {
        owner.startScan(fast, 0);
    }
}
