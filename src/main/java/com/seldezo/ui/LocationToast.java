package com.seldezo.ui;

import com.seldezo.platform.AppServices;

/**
 * The location was sent: says so.
 */
public final class LocationToast implements Runnable {
    public static final LocationToast INSTANCE = new LocationToast();

    private LocationToast() {
    }

    @Override
    public void run() {
        Svc.showToast(AppServices.getStrings().formatName("toast_location_sent"), null);
    }
}
