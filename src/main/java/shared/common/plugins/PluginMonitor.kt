package shared.common.plugins

import com.seldezo.platform.AppServices
import io.reactivex.rxjava3.core.Observable

/**
 * Logs the progress of the plugin start: how many plugins are still starting, and when all have.
 */
object PluginMonitor {
    @JvmStatic
    fun watch(pending: Observable<Int>) {
        pending.distinctUntilChanged().subscribe { count ->
            if (count > 0) {
                AppServices.logger().info("(PLUGINS) Waiting for $count plugin(s) to start")
            } else {
                AppServices.logger().info("(PLUGINS) No plugin start pending")
            }
        }
    }
}
