/*
 * Compares two strings without regard to case, from offset 0 over the length of the longer one,
 * through StringUtils.compareRegionIgnoreCase. Null and non-string arguments count as empty.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

final class PrefixComparator extends SortComparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        String left = obj1 instanceof String ? (String) obj1 : "";
        String right = obj2 instanceof String ? (String) obj2 : "";
        return StringUtils.compareRegionIgnoreCase(left, 0, right, 0, Math.max(left.length(), right.length()));
    }
}
