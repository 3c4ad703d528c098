package com.seldezo.platform;

/**
 * Passes the stored flag to owner.setActive when executed.
 */
class FlagTask extends SafeRunnable {

    FlagTask(BleButtonManager owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    final BleButtonManager owner;

    final boolean flag;

    @Override
    public void execute() {
        owner.setActive(flag);
    }

}
