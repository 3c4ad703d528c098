package shared.common.channels

import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment

/**
 * The channel assignments plugin as the application registers it (startPlugins). Its feature code
 * is not part of this source tree; what the app needs from it is its part in the plugin start: it
 * has nothing to set up, so its start completes at once, and stopping it releases nothing.
 */
class ChannelAssignmentsPlugin : PlugIn {
    override fun start(environment: PlugInEnvironment, callback: () -> Unit) {
        callback()
    }

    override fun stop() {
    }
}
