package lib.core.analytics

/**
 * Where a profile picture change was made, as reported with ProfilePictureChangedEvent.
 */
enum class ChangeSource {
    FROM_PROFILE
}
