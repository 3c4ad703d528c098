package com.seldezo.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldezo.platform.AppServices
import com.seldezo.ui.EventListener
import com.seldezo.ui.SeldezoBaseApplication

/**
 * The default implementation of the environment (platform-specific) for use by a view model.
 */
open class DefaultViewModelEnvironment : ViewModelEnvironment {
    /*
     * The listener for system events.
     */
    private var listener: EventListener? = null

    /**
     * A localized string provider.
     */
    override val localizer get() = AppServices.getLocalizedStrings()

    override val logger get() = AppServices.getLogger()

    /**
     * Adds a listener for system events.
     */
    override fun addEventListener(events: ViewModelEvents) {
        // Only the first listener is registered; later calls are ignored until release() clears
        // it.
        if (listener != null) {
            return
        }
        val l = EnvironmentEventsListener(events)
        // Registering with the application lets foreground and background events reach the view
        // model.
        SeldezoBaseApplication.addListener(l)
        listener = l
    }

    /**
     * Creates a LiveData object with an initial value (non-null keys only).
     *
     * @param id The key.
     * @param initialValue The initial value.
     */
    override fun <T> createLiveDataWithValue(id: String, initialValue: T): MutableLiveData<T>
            = MutableLiveData(initialValue)

    /**
     * Creates a LiveData object (non-null keys only).
     *
     * @param id The key.
     */
    override fun <T> createLiveData(id: String): MutableLiveData<T> {
        // The key is ignored here; each call returns a new object with no value set.
        return MutableLiveData()
    }

    /**
     * Do some kind of cleanup. Should be called when a ViewModel is destroyed.
     */
    override fun release() {
        // Removes and clears the listener, so a second release does nothing and addEventListener
        // can register again.
        listener?.let { SeldezoBaseApplication.removeListener(it) }
        listener = null
    }

    /**
     * An EventListener to environment events adapter (onForeground/onBackground).
     */
    class EnvironmentEventsListener(private val events: ViewModelEvents) : EventListener {
        /*
         * Forwards the foreground event.
         */
        override fun onForeground() {
            // Both events pass straight through to the view model's listener.
            events.onForeground()
        }

        /*
         * Forwards the background event.
         */
        override fun onBackground() {
            events.onBackground()
        }
    }
}
