package app.history

/**
 * What HistoryStore hands back for call alert entries: the stored history item itself.
 */
typealias AlertMessage = HistoryItem
