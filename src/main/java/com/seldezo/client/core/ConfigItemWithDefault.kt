/*
 * Boolean config item read from the storage's server scope, falling back to a default looked up in
 * defaultValues.
 */
package com.seldezo.client.core

class ConfigItemWithDefault(config: ConfigStorage, name: String, private val defaultValues: SettingsSource) : AbstractConfigItem(config, name) {
    override val serverValue: Any?
        get() = config.getBoolean(name, default, SettingScope.SERVER)

    /**
     * A missing entry, or one whose value is not a Boolean, gives false.
     */
    override val default: Boolean
        get() = if (defaultValues.getValue(name)?.getValue() as? Boolean ?: false) {
            true
        } else {
            false
        }

}
