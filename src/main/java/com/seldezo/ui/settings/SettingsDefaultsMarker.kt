package com.seldezo.ui.settings

/**
 * A marker type held by [SettingsConstants.defaults].
 */
class SettingsDefaultsMarker internal constructor()
