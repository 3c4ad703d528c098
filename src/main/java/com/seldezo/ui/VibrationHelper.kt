package com.seldezo.ui

import android.content.Context
import android.os.Vibrator

/**
 * Helper for vibration feedback.
 */
object VibrationHelper {
    /**
     * Alternating pause and vibration durations.
     */
    private val vibrationPattern: LongArray = longArrayOf(
        0L, //   0 ms [quiet]
        150L, // 150 ms [vibrate]
        100L, // 100 ms [quiet]
        150L, // 150 ms [vibrate]
        100L, // 100 ms [quiet]
        150L, // 150 ms [vibrate]
        100L, // 100 ms [quiet]
        150L, // 150 ms [vibrate]
    )

    /** Vibrates the pattern once; failures are ignored. */
    @JvmStatic
    fun vibratePattern() {
        val pattern = vibrationPattern
        val vibrator = SeldezoBase.get().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            // Repeat index -1 plays the pattern once, 900 ms in total. A missing vibrate
            // permission throws SecurityException, which is ignored.
            vibrator.vibrate(pattern, -1)
        } catch (ignored: Throwable) {
        }
    }

    /** Vibrates for 100 ms; failures are ignored. */
    @JvmStatic
    fun vibrateShort() {
        val vibrator = SeldezoBase.get().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            vibrator.vibrate(100L)
        } catch (ignored: Throwable) {
        }
    }
}
