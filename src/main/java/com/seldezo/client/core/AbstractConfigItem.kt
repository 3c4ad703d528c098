/*
 * Base for config items whose value always comes from the storage's server side: reads give
 * serverValue, assignments are dropped, and localValue is the default. register and the observer
 * calls are passed to the storage along with this item.
 */
package com.seldezo.client.core

abstract class AbstractConfigItem(protected val config: ConfigStorage, override val name: String) : ConfigValue {
    override fun register() {
        config.register(this)
    }

    override fun attach(config: ConfigStorage) {
        // no action required
    }

    override fun hasValue(): Boolean = config.hasValue(name)

    override fun addObserver(observer: ConfigObserver) {
        config.addObserver(this, observer)
    }

    override fun removeObserver(observer: ConfigObserver) {
        config.removeObserver(this, observer)
    }

    override fun isDefined(): Boolean = false

    override fun reset() {
        // no action required
    }

    /**
     * The setter ignores every assignment, so value changes only through what the storage reports.
     */
    override var value: Any?
        get() = serverValue
        set(value) {
        // no action required
    }

    override val localValue: Any?
        get() = default

}
