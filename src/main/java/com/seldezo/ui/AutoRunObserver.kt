package com.seldezo.ui

import com.seldezo.client.core.ConfigObserver

/**
 * The setting of start with the device (auto run) changed: the service broadcasts the app state again (SDK clients read
 * it from there).
 */
class AutoRunObserver(private val service: Svc) : ConfigObserver {
    override fun onChanged() {
        Svc.updateAppStateStatic(service)
    }
}
