package com.seldezo.platform

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * How the app names itself: its display name (the customization's app name, else the package
 * name), package, version and the user agent built from them for the app's HTTP requests.
 */
class AppIdentity(val name: String, context: Context) {

    val packageName: String = context.packageName

    val versionName: String = try {
        context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /** E.g. "Name/1.2.3 (Android 14; Pixel 7)". */
    val userAgent: String
        get() = "$name/$versionName (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    override fun toString(): String = "$name $versionName ($packageName)"
}
