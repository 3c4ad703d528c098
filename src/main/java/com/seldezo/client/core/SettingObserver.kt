package com.seldezo.client.core

/**
 * Told when a setting it observes changes.
 */
fun interface SettingObserver {
    fun onChanged()
}
