package com.seldezo.ui

import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Run on a thread of its own at start-up on Android before 8.1: the first time-zone and date
 * format lookups load the ICU data, which takes long on those versions; done here, the screens
 * that show times (history, status) do not pay for it on the main thread.
 */
class PreloadTask private constructor() : Runnable {
    override fun run() {
        TimeZone.getDefault()
        DateFormat.getTimeInstance(DateFormat.SHORT).format(Date())
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date())
    }

    companion object {
        @JvmField
        val INSTANCE = PreloadTask()
    }
}
