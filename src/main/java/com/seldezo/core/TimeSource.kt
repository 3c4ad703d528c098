package com.seldezo.core

import android.os.SystemClock

/** The clock the app uses: wall time and time since boot. */
class TimeSource {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
