package com.seldezo.ui.viewmodel

/**
 * Listener for the environment's foreground/background events.
 */
interface ViewModelEvents {
    /*
     * Called on foregrounding.
     */
    fun onForeground()

    /*
     * Called on backgrounding.
     */
    fun onBackground()
}
