package com.seldezo.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.AppLog
import lib.core.strings.LocalizedStrings

/**
 * The interface of the environment (platform-specific) for use by a view model.
 */
interface ViewModelEnvironment {
    /**
     * A localized string provider.
     */
    val localizer: LocalizedStrings?

    val logger: AppLog

    /**
     * Adds a listener for system events.
     *
     * @param events The listener.
     */
    fun addEventListener(events: ViewModelEvents)

    /**
     * Creates a LiveData object with an initial value (non-null keys only).
     *
     * @param id The key.
     * @param initialValue The initial value.
     */
    fun <T> createLiveDataWithValue(id: String, initialValue: T): MutableLiveData<T>

    /**
     * Creates a LiveData object (non-null keys only).
     *
     * @param id The key.
     */
    fun <T> createLiveData(id: String): MutableLiveData<T>

    /**
     * Do some kind of cleanup. Should be called when a ViewModel is destroyed.
     */
    fun release()
}
