package com.seldezo.ui.settings

/**
 * Holds one shared marker. Its constructor is internal, so code outside this module can't create
 * another.
 */
object SettingsConstants {
    /**
     * The shared marker instance.
     */
    @JvmField
    val defaults: SettingsDefaultsMarker = SettingsDefaultsMarker()
}
