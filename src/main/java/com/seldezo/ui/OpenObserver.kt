package com.seldezo.ui

import com.seldezo.client.core.ConfigObserver

/**
 * The setting of app being open changed: the service broadcasts the app state again (SDK clients read
 * it from there), and runs on or stops as the app's state now asks (a closed screen no longer keeps it).
 */
class OpenObserver(private val service: Svc) : ConfigObserver {
    override fun onChanged() {
        Svc.updateAppStateStatic(service)
        service.updateServiceState()
    }
}
