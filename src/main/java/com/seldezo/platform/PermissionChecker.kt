package com.seldezo.platform

import android.content.Context

/** Permission checks that are no runtime permissions. */
object PermissionChecker {
    /** Whether the app may draw over other apps (the floating overlays). */
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean = OverlayPermissions.canDrawOverlay(context)
}
