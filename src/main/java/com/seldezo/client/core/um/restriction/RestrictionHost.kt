package com.seldezo.client.core.um.restriction

import com.seldezo.client.core.Alerter
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.MessageFormatter

interface RestrictionHost {
    /**
     * Null reason means none was supplied; implementations may substitute a default on read.
     */
    var reason: String?
    fun setActive(active: Boolean)
    /**
     * Receives an update once a status is applied.
     */
    val alerter: Alerter
    /**
     * Restriction only takes effect, and audio is only reset, when this is true.
     */
    val isOfflineAllowed: Boolean
    val formatter: MessageFormatter?
    /**
     * Runner for background work.
     */
    val dispatcher: Dispatcher?
    /**
     * Restriction state kept in platform preferences.
     */
    val isRestricted: Boolean
    /**
     * Text shown when no reason was stored.
     */
    val defaultReason: String
    /**
     * Called after the active flag and reason are written, so it must read the new values.
     */
    fun refreshState()
    /**
     * Resets the audio controller.
     */
    fun resetAudio()
}
