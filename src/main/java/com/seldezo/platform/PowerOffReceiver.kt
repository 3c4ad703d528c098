package com.seldezo.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered by the service for the shutdown, reboot and quick-boot power-off broadcasts. The
 * signed-in session goes offline at once, so contacts see the user leave now rather than when the
 * server times the connection out; [isPoweringOff] stays true until the process ends.
 */
class PowerOffReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context?, intent: Intent?) {
		val action = intent?.action ?: return
		if (action != Intent.ACTION_SHUTDOWN && action != ACTION_REBOOT && action != ACTION_QUICKBOOT_POWEROFF) {
			return
		}
		poweringOff = true
		AppGlobals.getLogger().info("(SVC) Device is powering off ($action)")
		val client = AppGlobals.getClient() ?: return
		try {
			client.setOffline(true)
		} catch (e: Throwable) {
			AppGlobals.getLogger().error("Failed to go offline before power off", e)
		}
	}

	companion object {
		const val ACTION_REBOOT = "android.intent.action.REBOOT"
		const val ACTION_QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF"

		@Volatile
		private var poweringOff = false

		/** True once a power-off broadcast arrived. */
		@JvmStatic
		fun isPoweringOff(): Boolean = poweringOff
	}
}
