package com.seldezo.universalapkplugin

import com.seldezo.client.core.UpdateCheckHandler
import com.seldezo.platform.AppServices
import com.seldezo.platform.HttpClient
import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment

/**
 * The universal APK plugin: once signed in after the plugins start, the app asks the signed-in
 * network's update address (its servers.config "update") whether a newer version of its package
 * is out. The answer goes to UpdateCheckHandler, which raises the update notice (UpdateEvent) or,
 * when there is none, event 29. The start does not wait for the answer.
 */
class UniversalApkPlugin : PlugIn {
    override fun start(environment: PlugInEnvironment, callback: () -> Unit) {
        val client = AppServices.getClient()
        client?.runAfterLogin {
            val url = client.getServerConfig().getUpdateUrl()
            if (!url.isNullOrEmpty()) {
                val request = HttpClient()
                request.setListener(UpdateCheckHandler(client, environment.context?.packageName))
                request.getAsync(url, null, true, true, null)
            }
        }
        callback()
    }

    override fun stop() {
    }
}
