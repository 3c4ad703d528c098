/*
 * Wraps one fixed value as a ConfigValue: value, localValue, serverValue and default all return
 * the constructor value, writes to value are dropped, and register, attach, reset and the observer
 * calls do nothing.
 */
package com.seldezo.client.core

class ConstantSetting<T>(private val constant: T) : ConfigValue {
	override var value: Any?
		get() = constant
		set(value) {}

	override val localValue: T
		get() = constant

	override val serverValue: T
		get() = constant

	override val default: T
		get() = constant
	override fun isDefined(): Boolean = true
	override fun hasValue(): Boolean = true
	override val name: String
		get() = ""

	override fun register() {}

	override fun attach(config: ConfigStorage) {}

	override fun reset() {}

	override fun addObserver(observer: ConfigObserver) {}
	override fun removeObserver(observer: ConfigObserver) {}

}
