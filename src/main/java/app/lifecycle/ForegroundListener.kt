package app.lifecycle

/**
 * Called only when visibility actually flips, while the listener set is locked.
 */
interface ForegroundListener {

    /**
     * Called when the app UI visibility changes.
     */
    fun onUiVisibilityChanged(visible: Boolean)
}
