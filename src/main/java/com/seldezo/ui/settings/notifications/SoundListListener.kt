package com.seldezo.ui.settings.notifications

/**
 * Notification sounds list listener.
 */
interface SoundListListener {
    /**
     * Raised when sounds have been changed.
     */
    fun onSoundsChanged()
}
