package com.seldezo.ui

import com.seldezo.client.core.ConfigObserver

/**
 * The setting of audio being active changed: the service broadcasts the app state again (SDK clients read
 * it from there).
 */
class AudioActiveObserver(private val service: Svc) : ConfigObserver {
    override fun onChanged() {
        Svc.updateAppStateStatic(service)
    }
}
