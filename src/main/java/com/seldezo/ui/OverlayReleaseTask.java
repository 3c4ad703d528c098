package com.seldezo.ui;

/**
 * Posted by ImagePickActivity.onPause: the screen that opened the picker is no longer covered by it.
 */
class OverlayReleaseTask implements Runnable {
    private final SeldezoActivity activity;

    OverlayReleaseTask(SeldezoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setOverlayActive(false);
    }
}
