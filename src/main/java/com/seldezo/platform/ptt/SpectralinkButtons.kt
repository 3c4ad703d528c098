/*
 * Handles Spectralink keys. The PTT and panic checks apply only when the lowercased manufacturer
 * contains spectralink, while keyCodeForAction maps its two actions on any device. shouldDebounce
 * and clearLastPress share mLastPressTimes, which holds the last press time for each key.
 */
package com.seldezo.platform.ptt

import com.seldezo.platform.SystemInformation
import com.seldezo.platform.TimeUtils

object SpectralinkButtons {
    /**
     * Holds the last press time per key code in elapsed milliseconds; clearLastPress removes a key
     * so its next shouldDebounce call returns true.
     */
    private val mLastPressTimes = HashMap<Int, Long>()
    private val isSpectralink
        get() : Boolean {
            val manufacturer = SystemInformation.getManufacturer()
            val s = manufacturer.lowercase()
            return s.contains("spectralink")
        }

    fun clearLastPress(keyCode: Int) {
        mLastPressTimes.remove(keyCode)
    }

    fun isSpectralinkPtt(keyCode: Int): Boolean {
        if (!isSpectralink) {
            return false
        }
        if (keyCode == 0 || keyCode == 900 || keyCode == 903) {
            return true
        }
        return false
    }

    // Records the press time; returns true unless the same key was pressed within the last 1200 ms
    fun shouldDebounce(keyCode: Int): Boolean {
        val lastPressed = mLastPressTimes[keyCode]
        val now = TimeUtils.getElapsedMillis()
        // Stored before the check, so every press restarts the window: presses at 0, 1000 and 2000
        // ms give true, false and false.
        mLastPressTimes[keyCode] = now
        if (lastPressed != null && lastPressed + 1200 > now) {
            return false
        }
        return true
    }

    fun keyCodeForAction(actionName: String): Int {
        when (actionName) {
            "com.apollo.intent.action.PANIC_BUTTON" -> {
                return 902 //0x386
            }
            "com.apollo.intent.action.PTT_BUTTON" -> {
                return 901 //0x385
            }
        }
        return -1
    }

    fun isPanicButton(button: HardwarePttButton): Boolean {
        if (!isSpectralink) {
            return false
        }
        return button.keyCode == 902//0x386
    }
}
