package lib.core.analytics

/**
 * How the new profile picture was obtained (or that it was deleted), as reported with
 * ProfilePictureChangedEvent.
 */
enum class PictureSource {
    DELETED,
    FROM_CAMERA,
    FROM_LIBRARY
}
