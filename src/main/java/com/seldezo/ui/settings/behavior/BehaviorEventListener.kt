package com.seldezo.ui.settings.behavior

import com.seldezo.ui.settings.ConnectionState

/**
 * Hands every application event the settings screens hear to one listener (BehaviorSettingsImpl's
 * setListener): the behavior screen then reads the overlay and battery states again.
 */
internal class BehaviorEventListener(private val listener: () -> Unit) : ConnectionState {
    override fun onEventCode24() = listener()

    override fun onEventCode41() = listener()

    override fun onEventCode43() = listener()

    override fun onEventCode100() = listener()

    override fun onEventCode127() = listener()

    override fun onRefresh() = listener()

    override fun onAppInitialized() = listener()
}
