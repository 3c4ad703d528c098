/*
 * Reports whether the app is exempt from battery optimizations; if no PowerManager service is
 * available, it reports true.
 */
package com.seldezo.platform

import android.content.Context
import android.os.PowerManager

fun isBatteryOptimizationIgnored(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
    if (powerManager != null) {
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
    return true
}
