package com.seldezo.platform.plugins

/**
 * start receives the environment a plug-in may use; stop takes no arguments.
 */
interface PlugIn {
    fun start(environment: PlugInEnvironment, callback: () -> Unit)

    fun stop()
}
