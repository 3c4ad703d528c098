/*
 * Compares two strings, with case, using String.compareTo; null or non-string arguments count as
 * the empty string.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

final class StringComparator extends SortComparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        String left = obj1 instanceof String ? (String) obj1 : "";
        String right = obj2 instanceof String ? (String) obj2 : "";
        return left.compareTo(right);
    }
}
