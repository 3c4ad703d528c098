package com.seldezo.client.core

/**
 * Setting that reads and writes a string value, falling back to the default from defaultValues.
 */
class StringPreference(config: ReadableSettings, entryName: String, private val defaultValues: SettingsSource) : BaseConfigValue(config, entryName) {

    override fun getServerValue(): Any? {
        // The default is used both as the lookup fallback and when the store still returns null.
        return config.getString(getName(), getDefault(), SettingScope.SERVER) ?: getDefault()
    }

    override fun getValue(): Any? {
        return config.getString(getName(), getDefault(), SettingScope.ANY) ?: getDefault()
    }

    override fun getLocalValue(): Any? {
        return config.getString(getName(), getDefault(), SettingScope.LOCAL) ?: getDefault()
    }

    override fun setValue(value: Any?) {
        config.setString(getName(), value as String?)
    }

    /**
     * Null when defaultValues has no entry for this name or its value is not a String.
     */
    override fun getDefault(): String? {
        return defaultValues.getValue(getName())?.getValue() as? String
    }
}
