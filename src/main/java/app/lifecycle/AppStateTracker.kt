package app.lifecycle

/**
 * Keeps track of app state in terms of foreground/background and active/inactive.
 */
interface AppStateTracker {

    /**
     * Adds a listener that will be notified of app state changes.
     */
    fun addStateListener(listener: StateListener)

    /**
     * Adds a listener that will be notified of app UI visibility changes.
     */
    fun addVisibilityListener(listener: ForegroundListener)

    /**
     * Removes a state listener set with addStateListener().
     */
    fun removeStateListener(listener: StateListener)

    /**
     * Removes a listener set with addVisibilityListener().
     */
    fun removeVisibilityListener(listener: ForegroundListener)

    /**
     * Returns true if the app is in the foreground and interactive.
     */
    fun isForegroundInteractive(): Boolean

    /**
     * Returns true if the app's activities are in the foreground.
     */
    fun isForeground(): Boolean

    /**
     * Returns true if the app's interactive (focused).
     */
    fun isInteractive(): Boolean

    /**
     * Sets app interactive state.
     */
    fun setInteractive(interactive: Boolean)

    /**
     * Returns the current application state.
     */
    val state: AppState

    /**
     * The suspended state to be used in the state calculation.
     */
    var isSuspended: Boolean

    /**
     * Returns true if the app UI is visible.
     */
    fun isUiVisible(): Boolean

    /**
     * Returns the current number profiles connected counter value.
     */
    fun getServiceCount(): Int

    /**
     * Returns the current visible activities counter value.
     */
    fun getVisibleCount(): Int

    /**
     * Returns the current activity counter value.
     */
    fun getActivityCount(): Int

    /**
     * Returns the current UI counter value.
     */
    fun getUiCount(): Int

    /**
     * A call match for beginUi().
     */
    fun endUi()

    /**
     * Increments the UI counter.
     */
    fun beginUi()

    /**
     * A call match for beginVisible().
     */
    fun endVisible()

    /**
     * Increments the visible counter.
     */
    fun beginVisible()

    /**
     * A call match for startService().
     */
    fun endService()

    /**
     * Increments the service counter.
     */
    fun startService()

    /**
     * A call match for enterActivity().
     */
    fun exitActivity()

    /**
     * Increments the activity counter.
     */
    fun enterActivity()

    /**
     * Resets all counters.
     */
    fun reset()

    /**
     * Calculates the state based on the current number of activities and connected profiles.
     */
    fun updateState()
}
