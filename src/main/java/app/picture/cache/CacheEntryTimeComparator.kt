/*
 * Orders cache entries by timestamp, then by kind, then by the first 64 characters of the file
 * name ignoring case, so smaller timestamps come first.
 */
package app.picture.cache

import app.collections.StringUtils
import com.seldezo.platform.SortComparator

class CacheEntryTimeComparator internal constructor() : SortComparator() {

    override fun compare(o1: Any?, o2: Any?): Int {
        var timestamp1 = 0L
        var kind1 = 0
        var filename1 = ""
        var timestamp2 = 0L
        var kind2 = 0
        var filename2 = ""

        // An argument that is not a CacheEntry, such as null, counts as timestamp 0, kind 0 and an
        // empty name, so it sorts before entries with positive timestamps.
        if (o1 is CacheEntry) {
            timestamp1 = o1.timestamp
            kind1 = o1.kind
            filename1 = o1.filename
        }
        if (o2 is CacheEntry) {
            timestamp2 = o2.timestamp
            kind2 = o2.kind
            filename2 = o2.filename
        }

        if (timestamp1 != timestamp2) {
            return when {
                timestamp1 < timestamp2 -> -1
                else -> 1
            }
        }

        if (kind1 != kind2) {
            return when {
                kind1 < kind2 -> -1
                else -> 1
            }
        }

        return StringUtils.compareRegionIgnoreCase(filename1, 0, filename2, 0, 64)
    }
}
