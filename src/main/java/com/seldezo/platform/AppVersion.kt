package com.seldezo.platform

import android.content.pm.PackageManager

/**
 * Which build of the app this is, and its version. The build is told by the package name, as
 * Seldezo.getAppVariant does: "net.beltator" is the main app, where each account names its own
 * network; any other package is the single-network PTT build ("ptt_preferences", no network URL
 * per account).
 */
object AppVersion {
    private const val MAIN_PACKAGE = "net.beltator"

    private fun packageName(): String = AppServices.appContext.packageName

    /** True in the single-network PTT build. */
    @JvmStatic
    @get:JvmName("isAppReadyValue")
    val isAppReady: Boolean
        get() = isAppReady()

    @JvmStatic
    fun isAppReady(): Boolean = MAIN_PACKAGE != packageName()

    /** True in the main app (package net.beltator). */
    @JvmStatic
    fun isMainApp(): Boolean = MAIN_PACKAGE == packageName()

    /** The versionName of the installed package; empty when the package manager has none. */
    @JvmStatic
    @get:JvmName("versionNameValue")
    val versionName: String
        get() = getVersionName()

    @JvmStatic
    fun getVersionName(): String {
        return try {
            val context = AppServices.appContext
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
