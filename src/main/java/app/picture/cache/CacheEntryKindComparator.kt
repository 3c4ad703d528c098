/*
 * Orders cache entries and pending contact loads together, first by kind and then by file name or
 * contact hash, so the two types can be compared with each other.
 */
package app.picture.cache

import app.collections.StringUtils
import com.seldezo.platform.SortComparator

class CacheEntryKindComparator internal constructor() : SortComparator() {

    override fun compare(o1: Any?, o2: Any?): Int {
        var kind1 = 0
        var filename1 = ""
        var kind2 = 0
        var filename2 = ""

        // An object of any other type, null included, counts as kind 0 with an empty name.
        when (o1) {
            is CacheEntry -> {
                kind1 = o1.kind
                filename1 = o1.filename
            }
            is ContactLoad -> {
                kind1 = o1.kind
                filename1 = o1.contactHash
            }
        }
        when (o2) {
            is CacheEntry -> {
                kind2 = o2.kind
                filename2 = o2.filename
            }
            is ContactLoad -> {
                kind2 = o2.kind
                filename2 = o2.contactHash
            }
        }

        if (kind1 != kind2) {
            return when {
                kind1 < kind2 -> -1
                else -> 1
            }
        }
        // When the kinds match, the result is a case-insensitive comparison of the first 64
        // characters of the two names.
        return StringUtils.compareRegionIgnoreCase(filename1, 0, filename2, 0, 64)
    }
}
