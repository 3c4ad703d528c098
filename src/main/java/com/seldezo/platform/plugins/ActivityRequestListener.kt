/*
 * Callback taking an ActivityRequest; both environments expose PlugInRegistry's PluginManager
 * here.
 */
package com.seldezo.platform.plugins

interface ActivityRequestListener {
    fun onActivityRequest(request: ActivityRequest)
}
