package com.seldezo.core.settings

/** Told when a stored setting changes. */
interface SettingsListener {
    fun onSettingChanged(key: String)
}
