/*
 * Integer setting stored in ConfigStorage. Reads fall back to the default from the SettingsSource,
 * or to 0 when that source holds no Int under this name. Each getter reads from its own
 * SettingScope.
 */
package com.seldezo.client.core

class IntSetting(
	config: ConfigStorage,
	entryName: String,
	private val defaultValues: SettingsSource
) : BaseConfigValue(config, entryName) {

	override val default: Int
		get() = (defaultValues.getValue(name)?.getValue() as? Int) ?: 0

	override var value: Any?
		get() = config.getInt(name, default, SettingScope.ANY)
		set(value) {
		config.setInt(name, value as Int)
	}

	override val localValue: Int
		get() = config.getInt(name, default, SettingScope.LOCAL)

	override val serverValue: Int
		get() = config.getInt(name, default, SettingScope.SERVER)

}
