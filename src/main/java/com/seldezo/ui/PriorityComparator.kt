/*
 * Orders items by ascending code. A NamedCode uses its code, an Int is its own value, and anything
 * else, including null, counts as 0; for example, a NamedCode with code 3 sorts after the Int 2.
 */
package com.seldezo.ui

import com.seldezo.platform.SortComparator

class PriorityComparator internal constructor() : SortComparator() {
    override fun compare(leftComparable: Any?, rightComparable: Any?): Int {
        val left = if (leftComparable is NamedCode) leftComparable.code else if (leftComparable is Int) leftComparable else 0
        val right = if (rightComparable is NamedCode) rightComparable.code else if (rightComparable is Int) rightComparable else 0

        if (left == right) {
            return 0
        } else {
            return if (left < right)  -1 else 1
        }
    }
}
