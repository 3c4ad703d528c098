/*
 * Dialog button listener that opens the system settings screen for this app's draw-over-other-apps
 * permission, addressed by its package URI.
 */
package com.seldezo.ui.overlay

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.seldezo.platform.DeviceInfo

/**
 * title, message, positiveText and negativeText are stored, but onClick uses only the activity.
 */
internal class OverlayPermissionClickListener(
    private val title: String?,
    private val message: String?,
    private val positiveText: String?,
    private val negativeText: String?,
    private val activity: Activity
) : DialogInterface.OnClickListener {
    /**
     * The button index is ignored, so any click with this listener opens the settings screen.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse("package:${DeviceInfo.getPackageName()}")
        activity.startActivity(intent)
    }
}
