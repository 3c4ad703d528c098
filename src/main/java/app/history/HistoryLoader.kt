/*
 * Background task that prepares message history. On API 28 and later it may first move legacy
 * history to the target path, then it opens a SQLite store at historyPath and builds a ring cache
 * sized from the megabyte setting. A valid cache is installed along with a media cache, and
 * history starts with this task's canceller and onDone. Otherwise history is marked inactive and
 * stopped, and onDone runs directly.
 */
package app.history

import android.os.Build
import app.collections.BackgroundTask
import com.seldezo.client.core.ConfigValue
import com.seldezo.platform.history.HistoryMover
import com.seldezo.platform.history.SqliteHistoryStore

open class HistoryLoader(
    private val history: MessageHistory,
    name: String,
    private val maxCacheSizeMb: ConfigValue,
    private val onDone: Runnable?
) : BackgroundTask(name) {

    override fun execute() {
        this.history.monitor.reset()
        var mover: MigrationTask? = null
        // Migration runs only when both the legacy path and the target path are non-null.
        if (Build.VERSION.SDK_INT >= 28) {
            val legacyPath = this.history.legacyHistoryPath
            if (legacyPath != null) {
                val path = this.history.targetHistoryPath
                if (path != null) {
                    mover = HistoryMover(legacyPath, path)
                }
            }
        }
        mover?.run()
        this.history.store = SqliteHistoryStore()
        this.history.store.openFile(this.history.historyPath)
        // The configured cache size is in megabytes.
        val historyCache = RingCacheFile(
            this.history.historyPath,
            1048576 * (this.maxCacheSizeMb.value as Int)
        )
        // A setting of 50 gives a cache of 52,428,800 bytes.
        if (historyCache.isValid()) {
            val mediaCache = MediaCache(
                this.history.historyPath
            )
            this.history.cache = historyCache
            this.history.mediaCache = mediaCache
            this.history.startHistory(getCanceller(), historyCache, mediaCache, this.onDone)
            return
        }
        this.history.historyActive = false
        this.history.stop()
        if (this.onDone != null) {
            this.onDone.run()
        }
    }

}
