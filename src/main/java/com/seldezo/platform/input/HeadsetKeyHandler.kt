/*
 * Turns headset hook key events into press, release or unchanged results and keeps the hook state
 * in hookDown. onHeadsetKey drops canceled events and routes by ButtonSource: Headset1 uses
 * separate down and up events, while Headset2 and Headset3 treat events as toggles handled in
 * onHookDown. Headset hook events in the shared backstack are read under its lock and decide
 * whether an up event is a real release. They also decide whether a Headset3 press repeats. Every
 * change of hookDown is passed on to headsetTimer, and a lockout window drops events that come too
 * soon after a toggle.
 */
package com.seldezo.platform.input

import android.os.SystemClock
import android.view.KeyEvent
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.AppLog
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.TimeUtils
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.platform.ptt.SettingPttButton

class HeadsetKeyHandler(
    private val logger: AppLog?,
    private val backstack: List<KeyEventInfo>,
    private val headsetTimer: HeadsetHookListener
) {
    var hookDown: Boolean = false
    /**
     * Elapsed time of the last Headset2 press taken on the non-held path; -1 means none yet.
     */
    private var lastHeadset2Time = -1L
    /**
     * Deadline before which hook-down events are dropped; -1 means no lockout.
     */
    private var lockoutUntil = -1L

    /**
     * Counts headset events, accounting for repeats for older devices.
     */
    private fun countHeadsetEvents(): Int {
        synchronized(backstack) {
            val events = backstack.filter { it.keyCode == KeyEvent.KEYCODE_HEADSETHOOK }
            var count = 0
            var previousRepeatCount: Int? = null
            for (event in events) {
                // A repeated event directly after another repeated event is not counted
                if (event.repeatCount == 0 || previousRepeatCount == null || previousRepeatCount != 0) {
                    count++
                }
                previousRepeatCount = event.repeatCount
            }
            return count
        }
    }

    private fun isLastHeadsetEventReleased(): Boolean {
        synchronized(backstack) {
            val events = backstack.filter { it.keyCode == KeyEvent.KEYCODE_HEADSETHOOK }
            // With no headset events, lastOrNull is null and the result is false.
            return events.lastOrNull()?.repeatCount == 0
        }
    }

    /**
     * Resets the hook, both timestamps and the listener, so the next event starts as a fresh
     * press.
     */
    fun clearState() {
        hookDown = false
        // Lockout resets
        lockoutUntil = -1L
        lastHeadset2Time = -1L
        headsetTimer.reset()
    }

    fun onHeadsetKey(button: PttButton, keyEvent: KeyEvent?, down: Boolean): PressType? {
        val associatedButton = button as? SettingPttButton ?: return null
        if (keyEvent != null) {
            logger?.warn("(MEDIA KEY) Headset key raw event ${keyEvent}")
            if ((keyEvent.flags and KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                // Canceled events leave the state unchanged
                return PressType.UNCHANGED
            }
        }
        if (down) {
            return onHookDown(associatedButton)
        }
        // Headset1 sends real releases; for other sources an up event counts only while the last
        // queued headset event is repeating, and it then toggles through onHookDown.
        if (associatedButton.getHandler() == ButtonSource.Headset1) {
            return onHookUp(associatedButton)
        }
        if (isLastHeadsetEventReleased()) {
            return PressType.UNCHANGED
        }
        return onHookDown(associatedButton)
    }

    private fun onHookUp(button: PttButton): PressType {
        logger?.warn("(MEDIA KEY) Headset hook up")
        hookDown = false
        headsetTimer.onHookUp(button)
        return PressType.RELEASED
    }

    private fun onHookDown(button: SettingPttButton): PressType? {
        var toggledHook = false
        // A lockoutUntil of -1 is always in the past, so without a lockout this branch only clears
        // it.
        if (TimeUtils.getElapsedMillis() > lockoutUntil) {
            lockoutUntil = -1L
        } else {
            ServiceLocator.logger.warn("(MEDIA KEY) Got another event before lockout expired, restarting lockout")
            // Each event inside the window pushes the lockout a further second from now.
            lockoutUntil = SystemClock.elapsedRealtime() + LOCKOUT_SHORT_MS
            toggledHook = true
        }

        if (toggledHook) {
            // If another event has fired in the lockout time, disregard
            return PressType.UNCHANGED
        }
        val headsets = countHeadsetEvents()
        // Headset3 with any queued headset event or a held hook never starts a press; it releases
        // a held hook and otherwise leaves the state unchanged.
        if (button.getHandler() == ButtonSource.Headset3 && (headsets >= 1 || hookDown)) {
            if (hookDown) {
                return onHookUp(button)
            }
            return PressType.UNCHANGED
        } else if (button.getHandler() == ButtonSource.Headset2 && hookDown) {
            return onHookUp(button)
        } else if (button.getHandler() == ButtonSource.Headset2) {
            val now = TimeUtils.getElapsedMillis()
            val sinceLastPress = now - lastHeadset2Time
            lastHeadset2Time = now
            // Example: a press at 10000 ms, a toggle release at 10400 and a press at 11000 give
            // 1000 < 1500, so the press releases and starts a lockout; the toggle release does not
            // update lastHeadset2Time.
            if (sinceLastPress < legacyHeadsetLockoutTimeMS) {
                // A second press within the interval ends the press and starts a lockout
                logger?.warn("(MEDIA KEY) Got double click for legacy headset within $sinceLastPress ms, starting lockout")
                lockoutUntil = SystemClock.elapsedRealtime() + LOCKOUT_SHORT_MS
                return onHookUp(button)
            }
        }
        logger?.warn("(MEDIA KEY) Headset hook down")
        hookDown = true
        headsetTimer.onHookDown(button)
        return PressType.PRESSED
    }

    companion object {
        /**
         * Largest gap in ms between Headset2 presses that still counts as a double click.
         */
        private const val legacyHeadsetLockoutTimeMS = 1500L
        private const val LOCKOUT_SHORT_MS = 1000L
    }
}
