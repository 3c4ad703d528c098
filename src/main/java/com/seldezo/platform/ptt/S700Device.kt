/*
 * Reports whether the device brand is exactly S700A, with case counted.
 */
package com.seldezo.platform.ptt

import android.os.Build

object S700Device {
    fun isS700(): Boolean {
        return Build.BRAND == "S700A"
    }
}
