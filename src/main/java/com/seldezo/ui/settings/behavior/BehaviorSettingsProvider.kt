package com.seldezo.ui.settings.behavior

import android.app.Activity
import com.seldezo.ui.settings.SettingsEnvironment

/**
 * Adds the overlay, battery and always-on checks that the behavior screen needs.
 */
interface BehaviorSettingsProvider : SettingsEnvironment {
    fun canDrawOverlays(): Boolean
    fun needsBatteryOptimizationFix(): Boolean
    fun isAlwaysOnSupported(): Boolean
    fun requestOverlayPermission(activity: Activity)

    /** The listener is called whenever the application reports an event, until refresh. */
    fun setListener(listener: () -> Unit)
}
