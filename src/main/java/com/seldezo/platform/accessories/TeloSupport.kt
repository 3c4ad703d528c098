package com.seldezo.platform.accessories

import com.seldezo.platform.ptt.TeloButtons

/** Telo devices (M5, TE390) carry the vendor's SDK the app talks to. */
object TeloSupport {
    @JvmStatic
    fun isAvailable(): Boolean = TeloButtons.isTeloDevice()
}
