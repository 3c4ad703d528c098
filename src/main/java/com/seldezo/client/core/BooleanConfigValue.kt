/*
 * Boolean setting that reads one key from ConfigStorage in three scopes: ANY for value, LOCAL for
 * localValue and SERVER for serverValue. Each read falls back to a default looked up by name in a
 * SettingsSource.
 */
package com.seldezo.client.core

class BooleanConfigValue : BaseConfigValue
{
	override var value: Any?
		get() = config.getBoolean(name, this.default, SettingScope.ANY)
		set(value)
		{
			// The cast means a null or non-Boolean assignment throws before anything is written.
			config.setBoolean(name, value as Boolean)
		}

	override val localValue: Any?
		get() = config.getBoolean(name, default, SettingScope.LOCAL)

	override val serverValue: Any?
		get() = config.getBoolean(name, default, SettingScope.SERVER)

	// Gives false when the source has no entry or its value is not a Boolean.
	override val default: Boolean
		get() = defaultValues.getValue(name)?.getValue() as? Boolean ?: false

	private val defaultValues: SettingsSource

	constructor(config: ConfigStorage, name: String, defaultValues: SettingsSource) : super(config, name)
	{
		this.defaultValues = defaultValues
	}
}
