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
}
