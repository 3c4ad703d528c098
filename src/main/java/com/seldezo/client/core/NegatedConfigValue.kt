/*
 * Wraps another ConfigValue and inverts its boolean. value, default, localValue and serverValue
 * read as the negation of the wrapped ones, and assignment stores the negation. Name, observers,
 * presence, reset, attach and registration pass straight through.
 */
package com.seldezo.client.core

class NegatedConfigValue : ConfigValue
{

	override val default: Any?
		get() = !(wrapped.default as Boolean)

	override val serverValue: Any?
		get() = !(wrapped.serverValue as Boolean)

	override var value: Any?
		get() = !(wrapped.value as Boolean)
		set(value)
		{
			// Assigning true stores false in the wrapped setting. A null or non-Boolean value
			// throws on the cast.
			wrapped.value = !(value as Boolean)
		}

	override val localValue: Any?
		get() = !(wrapped.localValue as Boolean)

	override val name: String
		get() = wrapped.name

	private val wrapped: ConfigValue

	constructor(wrapped: ConfigValue)
	{
		this.wrapped = wrapped
	}

	override fun register() = wrapped.register()

	override fun attach(config: ConfigStorage) = wrapped.attach(config)

	override fun addObserver(observer: ConfigObserver) = wrapped.addObserver(observer)

	override fun removeObserver(observer: ConfigObserver) = wrapped.removeObserver(observer)

	override fun hasValue(): Boolean = wrapped.hasValue()

	override fun isDefined(): Boolean = wrapped.isDefined()

	override fun reset() = wrapped.reset()
}
