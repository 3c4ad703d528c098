package com.seldezo.platform

import android.app.Activity
import android.view.WindowManager
import com.seldezo.ui.SeldezoActivityBase

/**
 * Lets a resumed screen show over the keyguard while the session has the lock screen enabled
 * (the app is locked by a master app), without turning the screen on or dismissing the keyguard.
 */
object LockScreenHelper {
	@JvmStatic
	fun apply(activity: Activity?) {
		if (activity == null || activity.isFinishing) {
			return
		}
		if (activity is SeldezoActivityBase) {
			activity.setShowOnLockScreen(true, false, false, false)
			return
		}
		activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
	}
}
