package com.seldezo.client.core

/**
 * Lifecycle hooks in create, resume, pause, destroy order.
 */
interface Callbacks {
    fun onCreate()

    fun onResume()

    fun onPause()

    fun onDestroy()
}
