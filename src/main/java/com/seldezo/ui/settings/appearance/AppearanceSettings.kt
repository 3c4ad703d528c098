package com.seldezo.ui.settings.appearance

import com.seldezo.ui.settings.SettingsEnvironment

/**
 * Adds currentTheme to the shared settings environment.
 */
interface AppearanceSettings: SettingsEnvironment
{
    val currentOrientation: Int

    /** Runs callback whenever the language or the texts change (the language list may change). */
    fun addEnvironmentCallback(callback: () -> Unit)

    fun removeEnvironmentCallback()
}
