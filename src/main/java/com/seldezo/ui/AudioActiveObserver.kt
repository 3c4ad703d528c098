package com.seldezo.ui

import com.seldezo.client.core.ConfigObserver

/**
 * The setting of audio being active changed: the service's status notification shows or hides the talk
 * target with its push-to-talk and open-talk buttons.
 */
class AudioActiveObserver(private val service: Svc) : ConfigObserver {
    override fun onChanged() {
        service.updateForegroundNotificationState()
    }
}
