package com.seldezo.core;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.platform.permission.PermissionResultListener;

/**
 * The permission checks the screens make, over PermissionHelper. Bluetooth button scanning needs
 * coarse location before Android 10 (the "legacy" permission) and fine location from then on.
 */
public final class Permissions {

    /** Told the outcome of a permission request (SeldezoActivityBase.requestPermissionsFlags). */
    public interface Callback extends PermissionResultListener {
    }

    private Permissions() {
    }

    public static boolean isStorageGranted() {
        return PermissionHelper.hasWriteStorage();
    }

    public static boolean isCameraGranted() {
        return PermissionHelper.hasCamera();
    }

    public static boolean hasCameraPermission() {
        return PermissionHelper.hasCamera();
    }

    public static boolean hasContactsPermission() {
        return PermissionHelper.hasReadContacts();
    }

    public static boolean hasCoarseLocationPermission() {
        return PermissionHelper.hasCoarseLocation();
    }

    public static boolean hasFineLocationPermission() {
        return PermissionHelper.hasFineLocation();
    }

    /** True when the system asks to explain why the camera is needed before asking again. */
    public static boolean shouldExplainCamera(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    /** True when the system asks to explain why storage is needed before asking again. */
    public static boolean shouldExplainStorage(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The location permission button scanning needs before Android 10 (coarse). */
    public static boolean hasLegacyPermission() {
        return PermissionHelper.hasCoarseLocation();
    }

    /** The location permission button scanning needs from Android 10 on (fine). */
    public static boolean hasPermission() {
        return PermissionHelper.hasFineLocation();
    }

    /** True once coarse location was refused for good (asked before, no rationale): it is not asked again. */
    public static boolean checkLegacyPermission(Activity activity) {
        return PermissionHelper.canRequestCoarseLocation(activity);
    }

    /** True once fine location was refused for good (asked before, no rationale): it is not asked again. */
    public static boolean checkPermission(Activity activity) {
        return PermissionHelper.canRequestFineLocation(activity);
    }
}
