/*
 * Runnable that finishes the host's activity, skipping the call when the activity no longer
 * reports itself active.
 */
package com.seldezo.ui;

public final class ActivityFinisher implements Runnable {
    public final ProfileLayoutCallback host;

    @Override
    public final void run() {
        ProfileLayoutCallback host = this.host;
        if (host.activity.isActive()) {
            host.activity.finish();
        }
    }

    public ActivityFinisher(ProfileLayoutCallback host) {
        this.host = host;
    }
}
