package com.seldezo.ui

import com.seldezo.client.core.ConfigObserver

/**
 * The setting of app being open changed: the service broadcasts the app state again (SDK clients read
 * it from there).
 */
class OpenObserver(private val service: Svc) : ConfigObserver {
    override fun onChanged() {
        Svc.updateAppStateStatic(service)
    }
}
