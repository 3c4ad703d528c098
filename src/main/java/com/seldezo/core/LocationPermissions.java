package com.seldezo.core;

import android.app.Activity;

import com.seldezo.platform.permission.PermissionHelper;

/** The location permissions sending a location and location tracking need. */
public final class LocationPermissions {

    private LocationPermissions() {
    }

    /** Fine or coarse location is granted. */
    public static boolean hasLocation() {
        return PermissionHelper.hasFineLocation() || PermissionHelper.hasCoarseLocation();
    }

    /** Location may be used while the app is in the background. */
    public static boolean hasBackgroundLocation() {
        return PermissionHelper.hasBackgroundLocation();
    }

    /**
     * The send-location screen may open at once: the precise location is granted (otherwise
     * SeldezoActivity.sendLocation asks for it first).
     */
    public static boolean shouldShowPrompt() {
        return PermissionHelper.hasFineLocation();
    }

    /** The precise (fine) location a sent location uses is granted. */
    public static boolean isGranted(Activity activity) {
        return PermissionHelper.hasFineLocation();
    }
}
