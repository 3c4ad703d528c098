/*
 * Routes a custom sound row's click through the callback's performIfPermitted gate; a null
 * callback means the click does nothing.
 */
package com.seldezo.ui.settings.notifications

import android.app.Activity
import android.os.Build
import android.view.View
import com.seldezo.platform.permission.PermissionHelper

internal class ItemClickListener(
    private val holder: CustomSoundInfoViewHolder,
    private val callback: CustomSoundItem?
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback?.performIfPermitted {
            val context = holder.itemView.context
            var allowed = true
            // Below Android P without write-storage permission, an Activity context gets a
            // permission request and the lambda returns false; otherwise it returns true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !PermissionHelper.hasWriteStorage()) {
                if (context is Activity) {
                    PermissionHelper.requestPermissions(context, 4)
                }

                allowed = false
            }

            allowed
        }
    }
}
