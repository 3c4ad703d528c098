package com.seldezo.ui.settings.appearance

import com.seldezo.ui.settings.SettingsEnvironment

/**
 * Adds currentTheme to the shared settings environment.
 */
interface AppearanceSettings: SettingsEnvironment
{
    val currentTheme: Int
}
