package lib.common.observable

import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigValue

/**
 * A setting (ConfigValue) handed out as an ObservableValue: reads and writes go to the setting,
 * a value the server sets counts as locked, and release removes the observers added through it.
 */
class ConfigObservableValue<T>(private val setting: ConfigValue) : ObservableValue<T> {
    private val observers = mutableListOf<ConfigObserver>()

    @Suppress("UNCHECKED_CAST")
    override fun getValue(): T = setting.value as T

    override fun setValue(value: T) {
        setting.value = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun getLocalValue(): T = setting.localValue as T

    override fun isLocked(): Boolean = setting.hasValue()

    @Suppress("UNCHECKED_CAST")
    override fun getLockedValue(): T = setting.serverValue as T

    override fun addObserver(observer: ConfigObserver) {
        observers.add(observer)
        setting.addObserver(observer)
    }

    override fun release() {
        observers.forEach { setting.removeObserver(it) }
        observers.clear()
    }
}
