package com.seldezo.ui.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Simple implementation of the lifecycle owner for view model LiveData observers.
 */
class ViewModelLifecycleOwner : LifecycleOwner {

    private val registry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        // Starting at RESUMED makes observers added with this owner active at once, so they get
        // the current value and every later one.
        registry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * Destroys the lifecycle (call when ViewModel is destroyed).
     */
    fun destroy() {
        // At DESTROYED, LiveData removes every observer registered with this owner.
        registry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Gets the lifecycle.
     */
    override fun getLifecycle(): Lifecycle {
        return registry
    }
}
