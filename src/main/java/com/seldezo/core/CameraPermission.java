package com.seldezo.core;

import com.seldezo.platform.permission.PermissionHelper;

/** The camera permission, which the QR scanner needs. */
public final class CameraPermission {
    private CameraPermission() {
    }

    public static boolean isGranted() {
        return PermissionHelper.hasCamera();
    }
}
