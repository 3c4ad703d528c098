package app.shared.wake

/**
 * How the wake manager schedules a wake task: exact asks for an exact alarm (the client's
 * isWakeExact setting) instead of an inexact one the system may batch.
 */
data class WakeOptions(val exact: Boolean)
