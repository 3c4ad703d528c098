package app.lifecycle

import app.ui.mode.TextLog
import java.util.HashSet

/**
 * Keeps track of app state in terms of foreground/background and active/inactive.
 */
internal class DefaultAppStateTracker(private val log: TextLog?) : AppStateTracker {

    /**
     * Returns the application state.
     */
    override var state : AppState = AppState.Background
        set(value) {
            // Listeners hear only real changes; assigning the current state does nothing.
            if (field == value) {
                return
            }

            field = value
            // Notification holds the set's lock, so add and remove calls from other threads wait
            // until every listener has run.
            synchronized(stateListeners) {
                stateListeners.toList().forEach { it.onStateChanged(value) }
            }
        }

    /**
     * Returns true if the device is in suspended state.
     */
    override var isSuspended = false

    /**
     * Returns true if the app's interactive (focused).
     */
    override fun isInteractive() = interactive
    private var interactive = false

    /**
     * Returns true if the user can interact with the app UI.
     */
    override fun isForegroundInteractive() = state == AppState.Foreground && interactive

    /**
     * Returns true if the app's activities are in the foreground.
     */
    override fun isForeground() = state == AppState.Foreground

    /**
     * Returns true if the app UI is visible.
     * The UI may be visible in the Background state.
     */
    override fun isUiVisible() = uiVisible
    private var uiVisible = false

    /**
     * Each counter calls updateState() only when it becomes zero or stops being zero, so state is
     * recomputed only on those edges.
     */
    private val activityCounter = ActivityCounter(this)
    private val serviceCounter = ActivityCounter(this)
    private val visibleCounter = ActivityCounter(this)
    private val uiCounter = ActivityCounter(this)
    private val stateListeners: HashSet<StateListener> = HashSet()
    private val visibilityListeners: HashSet<ForegroundListener> = HashSet()

    /**
     * Returns the current number of profiles connected.
     */
    override fun getServiceCount() = serviceCounter.count

    /**
     * Returns the current number of activities visible.
     */
    override fun getVisibleCount() = visibleCounter.count

    /**
     * Returns the current activity counter value.
     */
    override fun getActivityCount() = activityCounter.count

    /**
     * Returns the current UI counter value.
     */
    override fun getUiCount() = uiCounter.count

    /**
     * Adds a listener that will be notified of app state changes.
     */
    override fun addStateListener(listener: StateListener) {
        synchronized(stateListeners)
        {
            stateListeners.add(listener)
        }
    }

    override fun addVisibilityListener(listener: ForegroundListener) {
        synchronized(visibilityListeners)
        {
            visibilityListeners.add(listener)
        }
    }

    /**
     * Removes a state listener set with addStateListener().
     */
    override fun removeStateListener(listener: StateListener) {
        synchronized(stateListeners) {
            stateListeners.remove(listener)
        }
    }

    /**
     * Removes a listener set with addVisibilityListener().
     */
    override fun removeVisibilityListener(listener: ForegroundListener) {
        synchronized(visibilityListeners) {
            visibilityListeners.remove(listener)
        }
    }

    /**
     * A call match for beginUi().
     */
    override fun endUi() {
        uiCounter.decrement()
    }

    /**
     * Increments the UI counter.
     */
    override fun beginUi() {
        uiCounter.increment()
    }

    /**
     * A call match for beginVisible().
     */
    override fun endVisible() {
        visibleCounter.decrement()
    }

    /**
     * Increments the visible counter.
     */
    override fun beginVisible() {
        visibleCounter.increment()
    }

    /**
     * A call match for startService().
     */
    override fun endService() {
        serviceCounter.decrement()
    }

    /**
     * Increments the service counter.
     */
    override fun startService() {
        serviceCounter.increment()
    }

    /**
     * A call match for enterActivity().
     */
    override fun exitActivity() {
        activityCounter.decrement()
    }

    /**
     * Increments the activity counter.
     */
    override fun enterActivity() {
        activityCounter.increment()
    }

    /**
     * Resets all counters.
     */
    override fun reset() {
        // Each counter that was non-zero triggers updateState() as it resets, so state may be
        // recomputed up to four times, in this order.
        uiCounter.reset()
        activityCounter.reset()
        visibleCounter.reset()
        serviceCounter.reset()
    }

    /**
     * Calculates the state based on the current number of activities and connected profiles.
     */
    override fun updateState() {
        // Example: activity 0, visible 2, service 1 gives Foreground; visible 2, service 0, ui 1
        // gives BackgroundWithUi. Suspension alone also forces Foreground.
        val isForeground = activityCounter.count > 0 || isSuspended ||
                           (visibleCounter.count > 0 && serviceCounter.count > 0)
        // After this, the UI counts as visible when the ui or visible counter is non-zero and the
        // log text is null, so it can be visible in Background.
        state = if (isForeground) AppState.Foreground else if (uiCounter.count > 0) AppState.BackgroundWithUi else AppState.Background

        // The UI may be visible in background mode.
        setUiVisible((uiCounter.count > 0 || visibleCounter.count > 0) && log?.text == null)
    }

    /**
     * Listeners fire only when the value changes; the next updateState() replaces any value set
     * here directly.
     */
    fun setUiVisible(visible: Boolean) {
        if (uiVisible == visible) {
            return
        }

        uiVisible = visible
        synchronized(visibilityListeners) {
            visibilityListeners.toList().forEach { it.onUiVisibilityChanged(visible) }
        }
    }

    /**
     * Not tied to the counters; updateState() never changes it.
     */
    override fun setInteractive(interactive: Boolean) {
        if (this.interactive == interactive) {
            return
        }

        this.interactive = interactive
        synchronized(stateListeners) {
            stateListeners.toList().forEach { it.onInteractiveChanged(interactive) }
        }
    }
}
