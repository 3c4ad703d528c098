package com.seldezo.ui.locale

import android.content.Context
import com.seldezo.ui.fontscale.FontScale

/**
 * Applies the display settings to the app's resources: the font scale (the system's times the
 * app's font size increase). Runs at start, on configuration changes and when the setting changes.
 */
object ActivityHelper {
    @JvmStatic
    fun apply(context: Context) {
        FontScale.applyFontScale(context)
    }
}
