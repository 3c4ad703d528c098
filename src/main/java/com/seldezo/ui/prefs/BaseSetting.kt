/*
 * Base for settings that keep a PreferenceStore and notify ConfigObservers. The subclasses shown
 * read from the store given through setStorage or load, fall back to their defaults while no store
 * is set, and call notifyObservers from their setters.
 */
package com.seldezo.ui.prefs

import app.collections.PreferenceStore

import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigStorage
import com.seldezo.client.core.ConfigValue

import java.util.ArrayList

internal abstract class BaseSetting<T> : ConfigValue {
    /**
     * Guarded by its own monitor. addObserver adds an observer only once, compared with equals.
     */
    private val observers: MutableList<ConfigObserver> = ArrayList()
    private var storage: PreferenceStore? = null

    override fun reset() {
    }

    override fun hasValue(): Boolean = false

    override fun isDefined(): Boolean = true

    override fun attach(config: ConfigStorage) {
    }

    override fun addObserver(observer: ConfigObserver) {
        synchronized(observers) {
            if (!observers.contains(observer)) {
                observers.add(observer)
            }
        }
    }

    override fun removeObserver(observer: ConfigObserver) {
        synchronized(observers) { observers.remove(observer) }
    }

    /**
     * Clears all observers, including those added by setOnChange. FontBoostSetting overrides this
     * to keep them.
     */
    override fun register() {
        synchronized(observers) { observers.clear() }
    }

    protected fun notifyObservers() {
        // Observers run on the calling thread while the lock is held.
        synchronized(observers) {
            for (observer in observers) {
                observer.onChanged()
            }
        }
    }

    fun setStorage(storage: PreferenceStore) {
        this.storage = storage
    }

    fun getStorage(): PreferenceStore? {
        return storage
    }

    /** Reads the setting from store from now on. */
    fun load(store: PreferenceStore) {
        setStorage(store)
    }

    /** Runs action after every change of the setting. */
    fun setOnChange(action: () -> Unit) {
        // Each call wraps action in a new object, so passing the same action twice makes it run
        // twice per change.
        addObserver(object : ConfigObserver {
            override fun onChanged() {
                action()
            }
        })
    }
}
