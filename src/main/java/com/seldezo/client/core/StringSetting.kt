/*
 * A setting that holds a String, with a default taken from defaultValues.
 */
package com.seldezo.client.core

class StringSetting(config: ReadableSettings, name: String, private val defaultValues: SettingsSource) : AbstractConfigItem(config, name) {
    /**
     * This is null when defaultValues has no entry for name or the stored value is not a String.
     */
    override val default: String? get() = defaultValues.getValue(name)?.getValue() as? String

    override val serverValue: String? get() = config.getString(name, default, SettingScope.SERVER) ?: default
}
