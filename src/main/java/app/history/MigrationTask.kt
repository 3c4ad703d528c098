/*
 * Single-step task; HistoryLoader runs one before opening the history store.
 */
package app.history

interface MigrationTask {
    fun run()
}
