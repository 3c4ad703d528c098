package com.seldezo.ui;

import app.lifecycle2.ResultCallback;

import com.seldezo.platform.AppServices;

/**
 * Outcome of resending a contact's authorization request from a main screen's contact menu: a
 * toast that the request went out, or the failure's text, while the screen is alive.
 */
final class AuthRequestCallback implements ResultCallback {
    private final SeldezoActivity activity;

    AuthRequestCallback(SeldezoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        show(AppServices.getStrings().formatName("add_contact_request_sent"));
    }

    @Override
    public void onError(Exception e) {
        show(e.getMessage());
    }

    private void show(CharSequence text) {
        activity.runOnUiThread(() -> {
            if (activity.isAlive()) {
                activity.showError(text);
            }
        });
    }
}
