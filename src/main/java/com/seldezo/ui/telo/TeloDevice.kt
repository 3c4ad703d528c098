package com.seldezo.ui.telo

import android.content.Context
import com.seldezo.ui.sublcd.SublcdHelper

/** Telo devices whose sub-display the app can drive. */
object TeloDevice {
    /** True when the device's sub-display manager is there. */
    @JvmStatic
    fun isSupported(context: Context): Boolean = SublcdHelper.ensureManager(context)
}
