package com.seldezo.client.core

/**
 * A named setting readable as combined, local or server value, plus a default.
 */
interface ConfigValue
{

	fun addObserver(observer: ConfigObserver)

	fun removeObserver(observer: ConfigObserver)

	fun hasValue(): Boolean

	fun isDefined(): Boolean

	fun reset()

	val name: String

	var value: Any?

	val localValue: Any?

	val serverValue: Any?

	val default: Any?

	fun register()

	fun attach(config: ConfigStorage)

	/** Removes this setting's observers (what register does to the storage's list for it). */
	fun removeObservers() = register()

	/** Runs callback on each change of this setting. */
	fun setCallback(callback: Runnable) = addObserver(ConfigObserver { callback.run() })
}
