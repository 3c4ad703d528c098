package com.seldezo.ui.prefs

import app.collections.PreferenceStore

/**
 * The device-local display settings kept beside the theme and the language: the fixed screen
 * orientation and the font size boost.
 */
internal class SettingsAdapter {
    val fixedOrientation = FixedOrientationSetting()

    val fontBoost = FontBoostSetting()

    /** Reads the settings from store from now on. */
    fun load(store: PreferenceStore) {
        fixedOrientation.load(store)
        fontBoost.load(store)
    }
}
