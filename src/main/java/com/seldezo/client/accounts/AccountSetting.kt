/*
 * Base class that maps one named account setting onto ConfigItemHandler. Reads return the server
 * value held in AccountConfig when one exists, and the subclass's localValue otherwise. Writes go
 * through applyChange: the subclass stores the value locally, and then the server setting is
 * removed so that later reads return the local value. Observers are registered with the config
 * against this handler. attach, reset, close and refresh do nothing here.
 */
package com.seldezo.client.accounts

import com.seldezo.client.core.ConfigItemHandler
import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ReadableSettings

abstract class AccountSetting(
    name: String,
    config: AccountConfig,
    account: Account
) : ConfigItemHandler {

    protected open val account = account
        get() = field

    protected val config: AccountConfig = config
        get() = field

    private val settingName: String = name

    abstract fun applyValue(value: Any?)

    override fun isDefined(): Boolean = true

    override fun addObserver(observer: ConfigObserver) {
        config.registerListener(this, observer)
    }

    override val name: String
        get() = settingName

    override var value: Any?
        get() = if (hasValue()) serverValue else localValue
        set(value) = applyChange(value)

    /**
     * If the config returns null for this name, the getter falls back to default.
     */
    override val serverValue: Any?
        get() = config.getSetting(settingName, default) ?: default

    override fun hasValue(): Boolean = config.hasSetting(settingName)

    override fun register() {
        config.removeListener(this)
    }

    override fun removeObserver(observer: ConfigObserver) {
        config.unregisterListener(this, observer)
    }

    override fun attach(config: ReadableSettings) { }

    override fun reset() { }

    override fun close() { }

    override fun refresh() { }

    private fun applyChange(value: Any?) {
        // Writing the current local value is a no-op, so any server setting stays in force.
        if (value == this.localValue) {
            return
        }
        applyValue(value)
        config.removeSetting(settingName)
    }

}
