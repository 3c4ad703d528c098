/*
 * Applies only to hardware buttons on devices detected as Qualcomm or Telo, or made by a listed
 * manufacturer. onPress and onRelease share the time, key code and state of the last accepted
 * event. A press right after an accepted press of the same key is dropped within 500 ms, and so is
 * a release right after an accepted release. Some manufacturers also drop events depending on
 * whether the button is routed and on the headset audio route.
 */
package com.seldezo.platform.input

import android.os.SystemClock
import com.seldezo.client.core.PttButton
import com.seldezo.platform.DeviceInfo
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.TeloButtons

/**
 * Drops repeated hardware button presses and releases that arrive within a short time on
 * some devices.
 */
class KeyPressFilter {
    /**
     * Uptime of the last accepted event; dropped events leave all three fields unchanged, so the
     * 500 ms window runs from the accepted event.
     */
    private var lastTime = -1L
    private var lastButtonId = -1
    private var lastState = PressType.RELEASED

    /**
     * Filters key presses.
     *
     * @return [HandleResult.IGNORED] to drop the press, otherwise [HandleResult.NOT_HANDLED].
     */
    fun onPress(button: PttButton, currentlyRouted: Boolean): HandleResult {
        if (button !is HardwarePttButton) return HandleResult.NOT_HANDLED
        if (!isFilteredDevice()) return HandleResult.NOT_HANDLED
        val time = SystemClock.uptimeMillis()
        // Ruggear and Droi drop presses while the button is routed and audio goes to a headset;
        // Spectralink drops them when not routed and audio goes to a headset.
        if (Strings.lowerCase(DeviceInfo.getManufacturer()) in rugged && currentlyRouted && isHeadsetRouted()){
            return HandleResult.IGNORED
        }
        if (Strings.lowerCase(DeviceInfo.getManufacturer()) in spectralModels && !currentlyRouted && isHeadsetRouted()) {
            return HandleResult.IGNORED
        }
        // Example: after an accepted press at 1000 ms, a press of the same key at 1300 is dropped
        // because 300 < 500; a release at 1400 passes because the last state is PRESSED.
        if (lastState == PressType.PRESSED && lastButtonId == button.keyCode && time - lastTime < 500) {
            return HandleResult.IGNORED
        }
        lastTime = time
        lastButtonId = button.keyCode
        lastState = PressType.PRESSED
        return HandleResult.NOT_HANDLED
    }

    /**
     * Filters key releases.
     *
     * @return [HandleResult.IGNORED] to drop the release, otherwise [HandleResult.NOT_HANDLED].
     */
    fun onRelease(button: PttButton, wasRouted: Boolean): HandleResult {
        if (button !is HardwarePttButton) return HandleResult.NOT_HANDLED
        if (!isFilteredDevice()) return HandleResult.NOT_HANDLED
        val time = SystemClock.uptimeMillis()
        // Releases have no Spectralink rule; only the rugged makers drop routed releases.
        if (Strings.lowerCase(DeviceInfo.getManufacturer()) in rugged && wasRouted && isHeadsetRouted()){
            return HandleResult.IGNORED
        }
        if (lastState == PressType.RELEASED && lastButtonId == button.keyCode && time - lastTime < 500) {
            return HandleResult.IGNORED
        }
        lastTime = time
        lastButtonId = button.keyCode
        lastState = PressType.RELEASED
        return HandleResult.NOT_HANDLED
    }

    private fun isFilteredDevice(): Boolean {
        return DeviceInfo.isQualcommDevice() || TeloButtons.isTeloDevice() || Strings.lowerCase(DeviceInfo.getManufacturer()) in affectedModels
    }

    private fun isHeadsetRouted(): Boolean {
        // A missing audio object counts as not routed.
        return com.seldezo.client.core.Analytics.getAudio()?.isHeadsetRouted() == true
    }

    companion object {
        private val affectedModels = arrayOf(
            "honeywell",
            "ruggear",
            "droi",
            "crosscall",
            "samsung",
            "spectralink")

        private val rugged = arrayOf(
            "ruggear",
            "droi"
        )

        private val spectralModels = arrayOf(
            "spectralink"
        )
    }
}
