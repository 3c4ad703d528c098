package app.history

import org.json.JSONObject

class HistoryRetentionMigration(
    private val json: JSONObject
) {
    /**
     * Migrates legacy retention settings in place.
     * Returns `true` when root settings were changed.
     */
    fun migrateLegacyHistory(): Boolean =
        if (json.has("history")) {
            val legacy = json.optBoolean("history", true)
            json.remove("history")
            // An existing historyRetention value is kept, but the legacy key was already removed,
            // so the result is still true.
            if (json.has("historyRetention")) {
                true
            } else {
                // A legacy true maps to -2 and false to 0. A legacy value optBoolean cannot read
                // counts as true.
                val hours = if (legacy) -2 else 0
                json.put("historyRetention", hours)
                true
            }
        } else {
            false
        }
}
