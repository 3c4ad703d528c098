/*
 * Compares two strings ignoring case over their first 67 characters, which in a cache key are the
 * hash, a dash and the kind. Anything that is not a string counts as empty.
 */
package app.picture.cache

import app.collections.StringUtils
import com.seldezo.platform.SortComparator

class KeyPrefixComparator internal constructor() : SortComparator() {

    override fun compare(o1: Any?, o2: Any?): Int {
        return StringUtils.compareRegionIgnoreCase(o1 as? String ?: "", 0, o2 as? String ?: "", 0, 67)
    }
}
