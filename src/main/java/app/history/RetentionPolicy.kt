/*
 * Asks whether history holds entries older than a given hour count, and whether retention is
 * configured.
 */
package app.history

interface RetentionPolicy {
    fun hasEntriesOlderThan(hours: Int): Boolean

    fun isEnabled(): Boolean
}
