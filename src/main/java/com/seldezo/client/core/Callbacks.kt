package com.seldezo.client.core

/**
 * Lifecycle hooks in create, resume, pause, destroy order.
 */
interface Callbacks {
    fun onCreate()

    fun onResume()

    fun onPause()

    fun onDestroy()

    /** Hooks that do nothing; a subclass overrides the ones it needs. */
    abstract class Base : Callbacks {
        override fun onCreate() {}

        override fun onResume() {}

        override fun onPause() {}

        override fun onDestroy() {}
    }
}
