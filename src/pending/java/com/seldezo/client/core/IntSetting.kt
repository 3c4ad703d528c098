package com.seldezo.client.core

class IntSetting(
	config: ConfigStorage,
	entryName: String,
	private val defaultValues: SettingsSource
) : BaseConfigValue<Int>(config, entryName) {

	/**
	 * Falls back to 0 when the defaults have no entry for this name or it is not an Int.
	 */
	override val default: Int
		get() = (defaultValues.getValue(name)?.value as? Int) ?: 0

	override val value: Int
		get() = config.getInt(name, default, SettingScope.ANY)

	/**
	 * Writes one stored value with no scope argument, while reads below pick a scope.
	 */
	override fun setValue(value: Int) {
		config.setInt(name, value)
	}

	override val localValue: Int
		get() = config.getInt(name, default, SettingScope.LOCAL)

	override val serverValue: Int
		get() = config.getInt(name, default, SettingScope.SERVER)

}
