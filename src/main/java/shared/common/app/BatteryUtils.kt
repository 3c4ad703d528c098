package shared.common.app

import android.content.Context
import com.seldezo.platform.isBatteryOptimizationIgnored

/**
 * Battery-optimization state of the app (see isBatteryOptimizationIgnored).
 */
object BatteryUtils {
    /** True when the system exempts the app from battery optimizations (or has no PowerManager). */
    @JvmStatic
    fun isIgnoringOptimizations(context: Context): Boolean = isBatteryOptimizationIgnored(context)
}
