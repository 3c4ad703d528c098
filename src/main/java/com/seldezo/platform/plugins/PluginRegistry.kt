package com.seldezo.platform.plugins

/**
 * The app's plugin host under the names the screens and receivers use; it is the one
 * PluginManager of [PlugInRegistry].
 */
class PluginRegistry private constructor() {
    companion object {
        /** The companion itself, for Java callers that reach it as an instance. */
        @JvmField
        val INSTANCE: Companion = this

        @JvmStatic
        fun get(): PluginHost = PlugInRegistry.getRegistry()

        @JvmStatic
        fun getHost(): PluginHost = PlugInRegistry.getRegistry()

        @JvmStatic
        fun current(): PluginHost = PlugInRegistry.getRegistry()

        @JvmStatic
        fun currentHost(): PluginHost = PlugInRegistry.getRegistry()

        /** The host that adds plugin entries to menus and handles their selection. */
        @JvmStatic
        fun getMenuHost(): PluginHost = PlugInRegistry.getRegistry()

        @JvmStatic
        fun getManager(): PluginManager = PlugInRegistry.lazyRegistry.value
    }
}
