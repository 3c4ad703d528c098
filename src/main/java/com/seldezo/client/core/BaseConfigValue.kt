/*
 * Base for ConfigValue types whose data sits in a ConfigStorage under their name. Observer,
 * presence, reset and registration calls forward to that storage, passing the name or this object.
 */
package com.seldezo.client.core

abstract class BaseConfigValue(protected val config: ConfigStorage, override val name: String) : ConfigValue
{

	override fun addObserver(observer: ConfigObserver) = config.addObserver(this, observer)

	override fun removeObserver(observer: ConfigObserver) = config.removeObserver(this, observer)

	override fun hasValue(): Boolean = config.hasValue(name)

	override fun isDefined(): Boolean = config.isSet(name)

	override fun reset() = config.remove(name)

	override fun register() = config.register(this)

	override fun attach(config: ConfigStorage)
	{

	}
}
