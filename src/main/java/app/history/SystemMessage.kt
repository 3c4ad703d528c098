package app.history

/**
 * What HistoryStore hands back for system and text entries: the stored history item itself.
 */
typealias SystemMessage = HistoryItem
