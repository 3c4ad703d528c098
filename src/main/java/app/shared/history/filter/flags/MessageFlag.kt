package app.shared.history.filter.flags

/**
 * Flags the message filters give a history item: SKIP_NOTIFICATION keeps the service from showing
 * a message notification for it.
 */
enum class MessageFlag {
    SKIP_NOTIFICATION
}
