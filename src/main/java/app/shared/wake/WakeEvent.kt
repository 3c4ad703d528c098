package app.shared.wake

/**
 * One wake of a wake task: the interval it was scheduled with and when it fired (elapsed
 * realtime, ms).
 */
class WakeEvent(val interval: Long, val time: Long)
