package com.seldezo.platform.monitoring

import com.seldezo.client.core.ConfigItem
import com.seldezo.platform.AppLifecycle
import com.seldezo.platform.AppServices
import com.seldezo.platform.ApplicationStateProvider

/**
 * Watches the app's state sources (the activity lifecycle and the system's view of the process)
 * and writes each foreground/background change to the log, with what the system says of the app;
 * listener, when given, hears the same changes. In the single-network build (standaloneMode) the
 * line names it, since that build is expected to run in the background for long.
 */
class StateMonitor(
    private val sources: List<Any>,
    private val config: ConfigItem,
    private val standaloneMode: Boolean,
    private val listener: ((Boolean) -> Unit)?
) {
    @Volatile
    var isForeground: Boolean = false
        private set

    init {
        for (source in sources) {
            if (source is AppLifecycle) {
                isForeground = source.isForeground
                source.addListener { onChanged(it) }
            }
        }
    }

    private fun onChanged(foreground: Boolean) {
        if (foreground == isForeground) return
        isForeground = foreground
        val details = sources.filterIsInstance<ApplicationStateProvider>().joinToString("; ") { it.describe() }
        AppServices.logger().logInfo("App went to the " + (if (foreground) "foreground" else "background") +
            (if (standaloneMode) " (standalone)" else "") + (if (details.isEmpty()) "" else " [$details]"))
        listener?.invoke(foreground)
    }
}
