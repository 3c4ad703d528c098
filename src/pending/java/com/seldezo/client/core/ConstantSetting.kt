package com.seldezo.client.core

/**
 * Same value for every scope. Writes, reset and observers are no-ops, and name is empty.
 */
class ConstantSetting<T>(override val value: T) : ConfigValue<T> {
	override val localValue: T
		get() = value

	override val serverValue: T
		get() = value

	override val default: T
		get() = value
	override val isDefined: Boolean
		get() = true
	override val hasValue: Boolean
		get() = true
	override val name: String
		get() = ""

	override fun register() {}

	override fun attach(config: ConfigStorage) {}

	override fun reset() {}

	override fun addObserver(observer: ConfigObserver) {}
	override fun removeObserver(observer: ConfigObserver) {}

	override fun setValue(value: T) {}
}
