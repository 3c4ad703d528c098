package com.seldezo.platform

import android.os.Build

/** The installed app's version and the device it runs on, for the status reports. */
class PlatformInfo private constructor() {
	/** The versionName of the installed package; empty when the package manager has none. */
	fun getVersion(): String = AppVersion.getVersionName()

	/** The versionCode of the installed package, or 0 when it cannot be read. */
	@Suppress("DEPRECATION")
	fun getVersionCode(): Long {
		return try {
			val context = AppServices.appContext
			val info = context.packageManager.getPackageInfo(context.packageName, 0)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
		} catch (e: Exception) {
			0L
		}
	}

	fun getPackageName(): String = AppServices.appContext.packageName

	/** Manufacturer and model, e.g. "Sonim XP8". */
	fun getDeviceName(): String = Build.MANUFACTURER + " " + Build.MODEL

	fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

	companion object {
		private val instance = PlatformInfo()

		@JvmStatic
		fun getInstance(): PlatformInfo = instance
	}
}
