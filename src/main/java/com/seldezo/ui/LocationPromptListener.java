package com.seldezo.ui;

import android.app.Activity;

/**
 * The screen that asked to send a location, as ListViewHelper.showLocationPrompt takes it
 * (SeldezoActivity.sendLocation).
 */
final class LocationPromptListener implements ActivityProvider {
    private final SeldezoActivity activity;

    LocationPromptListener(SeldezoActivity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
