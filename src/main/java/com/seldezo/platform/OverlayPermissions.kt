/*
 * Reports whether the app may draw over other apps, through Settings.canDrawOverlays.
 */
package com.seldezo.platform

import android.content.Context
import android.provider.Settings

object OverlayPermissions {
	@JvmStatic
	fun canDrawOverlay(context: Context): Boolean {
		return Settings.canDrawOverlays(context)
	}
}
