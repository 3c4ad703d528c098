package com.seldezo.client.core

/**
 * The application's listener of its config (AppSettings.load): told when the server's values
 * arrived (they may set the log level) and when a setting changed locally (the config is then
 * saved). AppSettings reports the two through its observer registry: addObserver for the server
 * values, removeObserver for a local change.
 */
interface ConfigListener : ConfigObserverRegistry {
    fun onLogLevelChanged(item: ConfigItem)

    fun onChanged(item: ConfigItem)

    override fun addObserver(settings: ConfigSet) {
        onLogLevelChanged(settings as ConfigItem)
    }

    override fun removeObserver(settings: ConfigSet) {
        onChanged(settings as ConfigItem)
    }
}
