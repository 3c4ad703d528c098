/*
 * Provides a LifecycleOwner that is RESUMED from construction until markDestroyed is called.
 * LiveData observers bound to it are active at once and are removed once it is destroyed.
 */
package com.seldezo.ui.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class ViewLifecycleOwner : LifecycleOwner {

	private val lifecycleRegistry = LifecycleRegistry(this)

	init {
		lifecycleRegistry.currentState = Lifecycle.State.RESUMED
	}

	fun markDestroyed() {
		lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
	}

	override fun getLifecycle(): Lifecycle = lifecycleRegistry
}
