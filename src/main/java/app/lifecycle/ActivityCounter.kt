package app.lifecycle

/**
 * Keeps track of how many times the given resource was acquired or released by the app (ActivityTracker).
 * Reports activity state changes to the ActivityTracker.
 */
class ActivityCounter internal constructor(private val activityTracker: AppStateTracker) {
    var count = 0
        private set

    fun increment() {
        count = count + 1
        // Only the 0→1 and 1→0 transitions notify the tracker.
        if (count == 1) {
            activityTracker.updateState()
        }
    }

    fun decrement() {
        // Extra decrements are ignored, so count never goes negative.
        if (count == 0) {
            return
        }
        count = count - 1
        if (count == 0) {
            activityTracker.updateState()
        }
    }

    fun reset() {
        if (count == 0) {
            return
        }
        count = 0
        activityTracker.updateState()
    }

    override fun toString() = count.toString()
}
