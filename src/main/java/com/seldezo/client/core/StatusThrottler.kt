/*
 * Tracks whether status work is busy and whether status sending is throttled. Each setter changes
 * one field under the object's lock, then recomputes busy into lastReported, whose setter calls
 * onStatusChanged only when the value flips. Busy means not idle (active, syncing or paused is
 * set), flagged, a status message present, or a pending count above zero. Throttling keeps a
 * deadline in elapsed milliseconds: setActive and setSyncing start it when active and not syncing
 * and clear it when not active, and canSend ends it once the deadline passes.
 */
package com.seldezo.client.core

import com.seldezo.platform.AppGlobals
import com.seldezo.platform.TimeUtils

class StatusThrottler(private val events: StatusEvents) {
    private var statusMessage: String? = null

    private var flagged = false

    /**
     * Elapsed-time deadline in milliseconds; 0 means no throttling.
     */
    private var throttleUntil: Long = 0

    /**
     * The outstanding count kept by incrementPending and decrementPending; any value above zero
     * counts as busy.
     */
    private var pendingCount = 0

    private var syncing = false

    private var active = false

    private var paused = false

    /**
     * The last busy value reported; assigning the same value again is ignored, so listeners hear
     * only real transitions.
     */
    private var lastReported: Boolean = false
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                val events = events
                events.onStatusChanged()
            }

    fun setActive(active: Boolean) {
        synchronized(this) {
            this.active = active
            lastReported = computeBusy()
            throttleIfNeeded()
        }
    }

    fun setSyncing(syncing: Boolean) {
        synchronized(this) {
            this.syncing = syncing
            lastReported = computeBusy()
            throttleIfNeeded()
        }
    }

    /**
     * Pausing changes the busy state but, unlike setActive and setSyncing, neither starts nor
     * clears throttling.
     */
    fun setPaused(paused: Boolean) {
        synchronized(this) {
            this.paused = paused
            lastReported = computeBusy()
        }
    }

    val isFlagged: Boolean
        get() = synchronized(this) { flagged }

    val isActive: Boolean
        get() = synchronized(this) { active }

    val isSyncing: Boolean
        get() = synchronized(this) { syncing }

    val isPaused: Boolean
        get() = synchronized(this) { paused }

    /**
     * Unlike computeBusy, this leaves out the status message, so a status message alone keeps
     * isBusy false.
     */
    val isBusy: Boolean
        get() = synchronized(this) { !isIdle || isFlagged || pendingCount > 0 }

    val isIdle: Boolean
        get() = !isActive && !isSyncing && !isPaused

    val isWaitingForStatus: Boolean
        get() = synchronized(this) { isActive && !isSyncing && !isPaused }

    // Returns true while syncing or while status throttling is still in effect
    fun canSend(): Boolean {
        val syncingNow = isSyncing
        if (syncingNow) {
            return true
        }
        val now = TimeUtils.getElapsedMillis()
        val until = throttleUntil
        // A deadline that has passed is reset to 0 and logged once; for example, throttleUntil
        // 5000 at now 6000 clears it and returns false.
        if (until != 0L) {
            if (until <= now) {
                throttleUntil = 0
                val logger = AppGlobals.getLogger()
                logger.warn("(STATUS) Status throttling complete")
            }
        }
        return now < throttleUntil
    }

    fun incrementPending() {
        synchronized(this) {
            pendingCount++
            lastReported = computeBusy()
        }
    }

    fun decrementPending() {
        synchronized(this) {
            pendingCount--
            lastReported = computeBusy()
        }
    }

    fun needsUpdate(): Boolean {
        return synchronized(this) { computeBusy() }
    }

    fun setFlagged(enabled: Boolean) {
        synchronized(this) {
            flagged = enabled
            lastReported = computeBusy()
        }
    }

    fun setStatusMessage(statusMessage: String?) {
        synchronized(this) {
            this.statusMessage = statusMessage
            lastReported = computeBusy()
        }
    }

    fun getStatusMessage(): String? {
        return synchronized(this) { statusMessage }
    }

    val hasStatusMessage: Boolean
        get() = synchronized(this) { getStatusMessage() != null }

    fun throttle(enabled: Boolean) {
        if (enabled) {
            val until = this.throttleUntil
            // A running deadline is not extended; a new one starts only when none is set or the
            // old one has passed.
            if (until == 0L || until <= TimeUtils.getElapsedMillis()) {
                // The interval is 30 times the events' interval and at least 1000 ms: 20 gives
                // 600, which is raised to 1000, and 50 gives 1500.
                val interval = Math.max((events.getThrottleInterval().toLong() * 30), 1000L)
                val logger = AppGlobals.getLogger()
                val builder = StringBuilder()
                builder.append("(STATUS) Throttling statuses for ")
                builder.append(interval)
                builder.append(" ms")
                logger.warn(builder.toString())
                throttleUntil = TimeUtils.getElapsedMillis() + interval
            }
        } else if (throttleUntil != 0L) {
            throttleUntil = 0
            val logger = AppGlobals.getLogger()
            val builder = StringBuilder()
            builder.append("(STATUS) Status throttling cancelled")
            logger.warn(builder.toString())
        }
    }

    fun computeBusy(): Boolean {
        return !isIdle || isFlagged || hasStatusMessage || pendingCount > 0
    }

    private fun throttleIfNeeded() {
        if (isActive) {
            if (!isSyncing) {
                // Throttling starts only when no deadline is stored at all; leaving the active
                // state clears the deadline without logging.
                if (throttleUntil == 0L) {
                    throttle(true)
                }
            }
        } else {
            throttleUntil = 0
        }
    }

    companion object
}
