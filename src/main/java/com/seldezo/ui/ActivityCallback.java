/*
 * Shows each progress report as a toast of the matching error message while the owning activity is
 * alive; completion reports do nothing.
 */
package com.seldezo.ui;

import com.seldezo.client.core.ProgressListener2;

class ActivityCallback implements ProgressListener2 {
    ActivityCallback(SeldezoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int resId) {
        if (activity.isAlive()) {
            activity.showToast((CharSequence) SeldezoActivity.getErrorMessage(resId));
        }
    }

    @Override
    public void onComplete() {
    }

    final SeldezoActivity activity;
}
