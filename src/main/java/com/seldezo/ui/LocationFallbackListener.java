package com.seldezo.ui;

import android.app.Activity;

/**
 * The screen that asked to send a location, as ListViewHelper.showLocationPrompt takes it
 * (SeldezoActivity.sendLocation).
 */
final class LocationFallbackListener implements ActivityProvider {
    private final SeldezoActivity activity;

    LocationFallbackListener(SeldezoActivity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
