/*
 * A string setting read through config at three scopes: server, local and any. Each read falls
 * back to the default that defaultValues holds under the same name when config has no value, while
 * writes go to config without naming a scope.
 */
package com.seldezo.client.core

class StringPreference(config: ReadableSettings, entryName: String, private val defaultValues: SettingsSource) : BaseConfigValue(config, entryName) {

    override val serverValue: Any?
        get() = config.getString(name, default, SettingScope.SERVER) ?: default

    override var value: Any?
        get() = config.getString(name, default, SettingScope.ANY) ?: default
        set(value) {
        config.setString(name, value as String?)
    }

    override val localValue: Any?
        get() = config.getString(name, default, SettingScope.LOCAL) ?: default

    override val default: String?
        get() = defaultValues.getValue(name)?.getValue() as? String
}
