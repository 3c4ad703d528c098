package com.seldezo.ui.viewmodel

import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * Base class for an MVVM view model.
 */
open class BaseViewModel<TEnvironment : ViewModelEnvironment>(
    protected val environment: TEnvironment
) : ViewModel() {
    /*
     * The simple lifecycle owner to observe LiveData objects. Can be used by subclasses;
     * it is destroyed when the view model is cleared.
     */
    protected val lifecycleOwner = ViewModelLifecycleOwner()

    /*
     * Subscribes to the environment events.
     */
    init {
        // The listener forwards to the overridable hooks; environment.release() in onCleared is
        // the matching unsubscribe.
        environment.addEventListener(object : ViewModelEvents {
            override fun onForeground() {
                this@BaseViewModel.onForeground()
            }

            override fun onBackground() {
                this@BaseViewModel.onBackground()
            }
        })
    }

    /**
     * Gets a localized string by its key.
     */
    protected fun getString(key: String): String {
        // Returns an empty string when there is no localizer or it returns null for the key.
        return environment.localizer?.getString(key).orEmpty()
    }

    /*
     * Called on backgrounding.
     */
    @CallSuper
    open protected fun onBackground() {
    }

    /*
     * Called on foregrounding.
     */
    @CallSuper
    open protected fun onForeground() {
    }

    /*
     * Performs final cleanup of LiveData objects and other listeners.
     */
    @CallSuper
    override fun onCleared() {
        // Unsubscribes from environment events first, then destroys the owner so LiveData drops
        // all observers added through observeLiveData.
        environment.release()
        lifecycleOwner.destroy()
    }

    /**
     * Sets a value of the mutable LiveData if it's different (uses 'equals').
     *
     * @param value The target LiveData object.
     * @param newValue The new value.
     */
    protected fun <TLiveData> setIfChanged(value: MutableLiveData<TLiveData>, newValue: TLiveData) {
        // Skipping equal values keeps observers from being notified with a value they already
        // hold. Setting value must happen on the main thread.
        if (value.value != newValue) {
            value.value = newValue
        }
    }

    /**
     * Observes a LiveData object using a callback.
     *
     * @param liveData The LiveData object.
     * @param notify The callback.
     */
    protected fun <TLiveData> observeLiveData(liveData: LiveData<TLiveData>,
                                               notify: (TLiveData)->Unit) {
        // Each call adds a new observer, which lives until lifecycleOwner is destroyed in
        // onCleared.
        liveData.observe(lifecycleOwner, LiveDataCallbackObserver(notify))
    }

    /**
     * A simple observer that calls a lambda.
     */
    private class LiveDataCallbackObserver<T>(private val notify: ((T)->Unit))
        : Observer<T> {

        override fun onChanged(value: T) {
            notify?.invoke(value)
        }
    }
}
