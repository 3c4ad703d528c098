package app.client.model.history

/**
 * Which part of a conversation's history a download asks the server for: OLD loads the items
 * older than those already held (used after joining a channel).
 */
enum class HistoryMode {
    OLD
}
