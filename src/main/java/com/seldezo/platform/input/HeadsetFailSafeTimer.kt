/*
 * Releases headset buttons that stay held too long by posting a simulated key-up. onHookDown
 * schedules a repeating timer through powerManager, but only for Headset2 and Headset3 buttons.
 * The first delay is the configured max message time plus a margin, and the period is 10 000 ms.
 * onHookUp and reset pass the timer id to waitFor and drop the pending button. onUpdate posts the
 * release. MaxTimeListener sets timedOut when the configured max changes, and the next hook-down
 * or progress tick then recomputes the delay.
 */
package com.seldezo.platform.input

import app.collections.ProgressCallback
import app.collections.TimerService
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.AppLog
import com.seldezo.platform.ptt.ButtonSource

class HeadsetFailSafeTimer(
    private val maxMessageTimeSec: ConfigValue,
    private val powerManager: TimerService,
    val keyProcessor: KeyProcessor,
    private val logger: AppLog? = null,
) :
    ProgressCallback,
    HeadsetHookListener {
    /**
     * Number of progress ticks since the last hook-down, release or reset. At 10 000 ms per tick,
     * this measures how long the button has been held.
     */
    private var pressCount = 0
    /**
     * Id returned by scheduleRepeating, or null when no timer is armed.
     */
    private var failSafeTimer: Long? = null
    internal var timedOut = false
    /**
     * Button that onUpdate releases. It is null when no headset press is being watched.
     */
    private var pendingHeadset: PttButton? = null
    /**
     * Cached delay in ms. It is recomputed only after timedOut is set.
     */
    private var failSafeDelayMs: Long = computeFailSafeDelay()

    init {
        maxMessageTimeSec.addObserver(MaxTimeListener(this))
    }

    override fun onHookDown(headset: PttButton) {
        synchronized(this) {
            // A config change since the last recompute makes the new press use the new max.
            if (timedOut) {
                failSafeDelayMs = computeFailSafeDelay()
                timedOut = false
            }
        }

        pressCount = 0
        // Other button sources get no fail-safe, although pressCount is still reset.
        if (headset.handler == ButtonSource.Headset2 || headset.handler == ButtonSource.Headset3) {
            pendingHeadset = headset
            logger?.warn("(MEDIA KEY) Starting fail safe timer for headset. Key up will be simulated after $failSafeDelayMs ms")

            failSafeTimer = powerManager.scheduleRepeating(
                failSafeDelayMs,
                10_000,
                this,
                "headset auto kill"
            )
        }
    }

    override fun onProgress(l1: Long) {
        pressCount += 1
        synchronized(this) {
            if (timedOut) {
                timedOut = false
                failSafeDelayMs = computeFailSafeDelay()
                // This runs only after a config change. Example: a max of 150 s gives a delay of
                // 152 000 ms. After 16 ticks, 160 000 exceeds it, so the release happens at once.
                // After 3 ticks, the timer is rescheduled with the remaining 122 000 ms.
                if (pressCount * 10_000L > failSafeDelayMs) {
                    powerManager.waitFor(l1)
                    onUpdate(l1)
                } else {
                    powerManager.waitFor(l1)
                    failSafeTimer =
                        powerManager.scheduleRepeating(
                            failSafeDelayMs - pressCount * 10_000L,
                            10_000,
                            this,
                            "headset auto kill"
                        )
                }
            }
        }
    }

    override fun reset() {
        failSafeTimer?.let {
            logger?.warn("(MEDIA KEY) Reset fail safe timer")
            powerManager.waitFor(it)
        }

        failSafeTimer = null
        pressCount = 0
        pendingHeadset = null
    }

    override fun onHookUp(headset: PttButton) {
        pressCount = 0
        pendingHeadset = null
        failSafeTimer?.let {
            logger?.warn("(MEDIA KEY) Got key release, cancelling fail safe timer")
            powerManager.waitFor(it)
        }

        failSafeTimer = null
    }

    // Max message time (at least 120 s) in milliseconds, plus a 2 s margin
    private fun computeFailSafeDelay(): Long {
        // A value of 90 gives 122 000 ms, and 300 gives 302 000 ms. A config value that is not a
        // Number throws ClassCastException.
        return maxOf(120, (maxMessageTimeSec.value as Number).toInt())
            .times(1000L)
            .plus(2000L)
            .toLong()
    }

    override fun onUpdate(l1: Long) {
        logger?.warn("(MEDIA KEY) Button press duration exceeded max, simulating key up")
        failSafeTimer = null
        pressCount = 0
        // Posts a ReleaseTask carrying the held button to powerManager.owner. Nothing is posted if
        // no headset is pending.
        pendingHeadset?.let { powerManager.owner.post(ReleaseTask(0, this, it)) }
        pendingHeadset = null
    }
}
