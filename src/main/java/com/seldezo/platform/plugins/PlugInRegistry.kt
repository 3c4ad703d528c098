/*
 * Holds one PluginManager, created lazily on first use, as the shared PluginHost.
 */
package com.seldezo.platform.plugins

class PlugInRegistry {
    companion object {
        val lazyRegistry = lazy { PluginManager() }

        fun getRegistry(): PluginHost {
            return lazyRegistry.value
        }
    }
}
