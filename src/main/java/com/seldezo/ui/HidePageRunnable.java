package com.seldezo.ui;

/**
 * Finishes hiding a flipper page once its slide-out animation is over.
 */
public final class HidePageRunnable implements Runnable {
    public final MainActivity activity;
    public final ScreenPage page;

    HidePageRunnable(MainActivity activity, ScreenPage page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        // The page may have been shown again while the animation ran; then it stays as it is.
        if (!activity.isFinishing() && !page.isShown) {
            page.onHidden();
        }
    }
}
