/*
 * Gives each view model its own always-resumed lifecycle owner, so LiveData can be observed
 * without a UI. onCleared tears those observers down by marking that owner destroyed.
 */
package com.seldezo.ui.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class ViewModelBase (protected open val environment: ViewEnvironment) : ViewModel() {

	protected val lifecycleOwner = ViewLifecycleOwner()

	/**
	 * Assigns only when the values differ by equals, so observers are not notified again for an
	 * unchanged value.
	 */
	protected fun <T> setValueIfChanged(value: MutableLiveData<T>, newValue: T) {
		if (value.value != newValue) {
			value.value = newValue
		}
	}

	/** The same for any live data, in the receiver form the view models call. */
	@JvmName("setLiveValueIfChanged")
	protected fun <T> MutableLiveData<T>.setValueIfChanged(newValue: T) {
		if (value != newValue) {
			value = newValue
		}
	}

	override fun onCleared() {
		lifecycleOwner.markDestroyed()
	}

	protected fun observeLive(liveData: LiveData<*>, notify: (data: Any?) -> Unit) {
		liveData.observe(lifecycleOwner, CallbackObserver(notify))
	}

	open fun onStart() {}

	open fun onStop() {}

	/**
	 * Yields an empty string when there is no config or when formatName returns null.
	 */
	protected fun getSetting(key: String): String = environment.config?.formatName(key) ?: ""
}
