/*
 * Integer setting that takes its value from the ConfigStorage server scope when that storage has
 * an entry for fontBoost. Otherwise it takes it from the local PreferenceStore, defaulting to 0.
 * It registers with the ConfigStorage and forwards each change reported there to its own
 * observers.
 */
package com.seldezo.ui.prefs

import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigStorage
import com.seldezo.client.core.SettingScope

internal class FontBoostSetting : BaseSetting<Int>(), ConfigObserver {
    override val name: String = "fontBoost"

    private var config: ConfigStorage? = null

    override fun attach(config: ConfigStorage) {
        this.config = config
        config.addObserver(this, this)
        // If the storage already holds a value, observers are told at once rather than waiting for
        // the next change.
        if (hasValue()) {
            notifyObservers()
        }
    }

    override fun hasValue(): Boolean {
        return this.config?.hasValue(name) ?: false
    }

    override val default: Int
        get() = 0

    override val serverValue: Int
        get() = this.config?.getInt(name, default, SettingScope.SERVER) ?: default

    override val localValue: Int
        get() {
            val s = getStorage()
            return s?.getInt2(name, default) ?: default
        }

    override fun onChanged() {
        notifyObservers()
    }

    /**
     * Empty, so unlike the base class this keeps existing observers.
     */
    override fun register() {
    }

    override var value: Any?
        get() = if (hasValue()) serverValue else localValue
        set(value) {
            // Compares with the local value only. Setting 2 when 2 is stored writes nothing and
            // notifies no one. With a server value present, a write still changes the store, but
            // value keeps returning the server one.
            if (localValue != value) {
                val s = getStorage()
                s?.putInt(name, value as Int)
                notifyObservers()
            }
        }

    companion object
}
