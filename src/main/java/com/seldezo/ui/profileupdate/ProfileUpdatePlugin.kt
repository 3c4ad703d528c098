package com.seldezo.ui.profileupdate

import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment

/**
 * The profile update plugin as the application registers it (startPlugins). Profile updates
 * themselves go through DefaultProfileUpdater (com.seldezo.ui.profile), which needs no start; the
 * plugin's part in the plugin start is therefore to complete at once, and stopping it releases
 * nothing.
 */
class ProfileUpdatePlugin : PlugIn {
    override fun start(environment: PlugInEnvironment, callback: () -> Unit) {
        callback()
    }

    override fun stop() {
    }
}
