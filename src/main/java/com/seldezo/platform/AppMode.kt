package com.seldezo.platform

import android.os.Build

/**
 * How this build runs. The single-network PTT build (see AppVersion.isAppReady) is "standalone":
 * it asks for its one network at first start and keeps accounts of that network only.
 */
object AppMode {

    @JvmStatic
    fun isStandalone(): Boolean = AppVersion.isAppReady()

    @JvmStatic
    fun isSingleNetwork(): Boolean = AppVersion.isAppReady()

    /** A build for one customer, whose accounts may be limited to allowed networks. */
    @JvmStatic
    fun isCustomBuild(): Boolean = AppVersion.isAppReady()

    @JvmStatic
    fun isEnabled(): Boolean = AppVersion.isAppReady()

    /** True when the network comes built into the app's servers.config. */
    @JvmStatic
    fun isPreconfigured(): Boolean = AppServices.client?.getServerConfig()?.isBuiltIn() ?: false

    /** Android can restrict apps in the background from Android 9 on. */
    @JvmStatic
    fun supportsBackgroundCheck(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    @JvmStatic
    fun getVersion(): String = AppVersion.getVersionName()

    /** The app's label as the launcher shows it. */
    @JvmStatic
    fun getName(): String {
        val context = AppServices.appContext
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
