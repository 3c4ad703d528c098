package com.seldezo.client.core

/**
 * Hears of the app's settings (the application's handler): addObserver when values came from
 * the server, removeObserver when a setting changed locally.
 */
interface SettingsListener {
    fun addObserver(settings: SettingsProvider)

    fun removeObserver(settings: SettingsProvider)
}
