package com.seldezo.ui.locale

import android.content.Context
import com.seldezo.platform.AppServices

/**
 * Applies the language settings: the app's texts are (re)loaded in the chosen language, or the
 * device's when none is chosen. Loading runs in the background and does nothing when the language
 * is unchanged.
 */
object ActivityHelper {
    @JvmStatic
    fun apply(context: Context) {
        AppServices.getStrings().onChange()
    }
}
