/*
 * Vibrates through the system vibrator service, which it gets from the application instance on
 * each call. It offers two fixed patterns, each played once, and a single short pulse. Any
 * Throwable from the vibrator is caught and ignored, so a failed vibration stays silent.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Vibrator

object VibratorHelper {

    /**
     * Pattern entries alternate wait and vibrate times in milliseconds, starting with no delay.
     * This one gives four 150 ms pulses with 100 ms gaps.
     */
    private val defaultPattern = longArrayOf(0, 150, 100, 150, 100, 150, 100, 150)

    /**
     * Four 100 ms pulses with 300 ms gaps.
     */
    private val alternatePattern = longArrayOf(0, 100, 300, 100, 300, 100, 300, 100)

    @SuppressLint("MissingPermission")
    private fun vibratePattern(pattern: LongArray) {
        val vibrator = SeldezoBaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            // A repeat index of -1 plays the pattern once instead of looping.
            vibrator.vibrate(pattern, -1)
        } catch (iRemember: Throwable) {}
    }

    /**
     * Vibrate the device for default pattern.
     */

    @JvmStatic
    fun playDefaultPattern() {
        vibratePattern(defaultPattern)
    }

    /**
     * Vibrate the device for alternate pattern.
     */

    @JvmStatic
    fun playAlternatePattern() {
        vibratePattern(alternatePattern)
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun vibrateShort() {
        val vibrator = SeldezoBaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            // One 100 ms vibration.
            vibrator.vibrate(100)
        } catch (iRemember: Throwable) {}
    }
}
