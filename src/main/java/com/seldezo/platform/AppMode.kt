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

    /**
     * The single-network build (isAppReady) has its network built in: its accounts carry no network
     * (AccountImpl), and a work account signs in without the initial setup. Every build reads a built-in
     * servers.config (ServerConfig.isBuiltIn), so that alone doesn't make it preconfigured.
     */
    @JvmStatic
    fun isPreconfigured(): Boolean = AppVersion.isAppReady()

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
