/*
 * Holds the record for one cached picture and builds string keys from the same fields. The record
 * covers kind, contact name, two times and a file name. One spare instance is pooled: obtain hands
 * it out and empties the pool slot, and recycle puts one back only when the slot is empty. Both
 * take a lock on the class. The two comparator getters create their comparators on first call and
 * reuse them afterwards.
 */
package app.picture.cache

import com.seldezo.platform.SortComparator

class CacheEntry(var kind: Int, var contactName: String?, var timestamp: Long, var lastUsed: Long, var filename: String) {

    var isStale: Boolean = false

    /**
     * Refreshes the times and file name for reuse and clears isStale. Kind and contactName stay
     * unchanged.
     */
    fun reset(timestamp: Long, lastUsed: Long, filename: String) {
        this.timestamp = timestamp
        this.lastUsed = lastUsed
        this.filename = filename
        this.isStale = false
    }

    override fun toString(): String {
        return if (kind == 0) "user $contactName" else "channel $contactName"
    }

    companion object {

        private var timeComparator: SortComparator? = null
        private var kindComparator: SortComparator? = null
        private var pooledEntry: CacheEntry? = null

        @JvmStatic
        fun buildKey(kind: Int, lastUsed: Long, timestamp: Long, hash: String): String {
            val key = StringBuilder()

            key.append(hash)
            key.append("-")
            key.append(kind)
            key.append("-")

            val timestampStr = timestamp.toString()
            if (timestampStr.length < 10) {
                for (i in 0 until 10 - timestampStr.length) {
                    key.append("0")
                }
            }
            key.append(timestampStr)

            key.append("-")

            val lastUsedStr = lastUsed.toString()
            if (lastUsedStr.length < 10) {
                for (i in 0 until 10 - lastUsedStr.length) {
                    key.append("0")
                }
            }
            key.append(lastUsedStr)

            return key.toString()
        }

        @JvmStatic
        val orCreateTimeComparator: SortComparator get() {
            if (timeComparator == null) {
                timeComparator = CacheEntryTimeComparator()
            }
            return timeComparator!!
        }

        @JvmStatic
        val orCreateKindComparator: SortComparator get() {
            if (kindComparator == null) {
                kindComparator = CacheEntryKindComparator()
            }
            return kindComparator!!
        }

        /**
         * A pooled entry keeps its old contactName, times and isStale flag, and only kind and
         * filename are overwritten. Callers must set the rest, for example through reset.
         */
        fun obtain(kind: Int, filename: String): CacheEntry {
            synchronized(CacheEntry::class.java) {
                var entry = pooledEntry
                if (entry == null) {
                    entry = CacheEntry(kind, null, 0, 0, filename)
                }
                else {
                    pooledEntry = null
                    entry.kind = kind
                    entry.filename = filename
                }
                return entry
            }
        }

        /**
         * Keeps at most one spare. When the slot is already taken, the given entry is not kept.
         */
        fun recycle(test: CacheEntry) {
            synchronized(CacheEntry::class.java) {
                if (pooledEntry == null) {
                    pooledEntry = test
                }
            }
        }
    }
}
