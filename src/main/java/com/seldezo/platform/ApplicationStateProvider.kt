package com.seldezo.platform

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PowerManager

/**
 * The application's state as the system sees it: the process importance (foreground or not),
 * whether the screen is interactive and whether the system restricts the app in the background.
 */
class ApplicationStateProvider(private val application: Application) {

    val isForeground: Boolean
        get() {
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }

    val isInteractive: Boolean
        get() = (application.getSystemService(Context.POWER_SERVICE) as PowerManager?)?.isInteractive ?: true

    val isBackgroundRestricted: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.isBackgroundRestricted == true

    /** A line for the log, e.g. "foreground, interactive". */
    fun describe(): String = buildString {
        append(if (isForeground) "foreground" else "background")
        append(if (isInteractive) ", interactive" else ", screen off")
        if (isBackgroundRestricted) append(", background restricted")
    }
}
