package com.seldezo.ui.endshift

/**
 * Tracks the tasks that must be completed before the shift can be ended.
 */
internal data class EndShiftPrerequisites(
    var profileUpdated: Boolean = false,

    var recentsCleared: Boolean = false,

    var historyCleared: Boolean = false,

    var subscribed: Boolean = false,

    var error: Boolean = false,
) {
    /**
     * `true` once the profile, recents, history and subscription tasks have all completed.
     */
    val isComplete: Boolean
        get() = profileUpdated && recentsCleared && historyCleared && subscribed
}
