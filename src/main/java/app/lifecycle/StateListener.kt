package app.lifecycle

/**
 * Callbacks run while the tracker holds the lock on its listener set.
 */
interface StateListener {

    /**
     * Called when the app state changes.
     */
    fun onStateChanged(state: AppState)

    /**
     * Called when the app interactive state changes.
     */
    fun onInteractiveChanged(interactive: Boolean)
}
