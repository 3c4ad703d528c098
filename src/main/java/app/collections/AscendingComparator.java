/*
 * Orders objects by a long key, smallest first: a SortEntry gives its sortKey and a LongValue its
 * getValue(), while null or any other object counts as 0.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

final class AscendingComparator extends SortComparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        long left = 0;
        if (obj1 != null) {
            if (obj1 instanceof SortEntry) {
                left = ((SortEntry) obj1).sortKey;
            } else if (obj1 instanceof LongValue) {
                left = ((LongValue) obj1).getValue();
            }
        }

        long right = 0;
        if (obj2 != null) {
            if (obj2 instanceof SortEntry) {
                right = ((SortEntry) obj2).sortKey;
            } else if (obj2 instanceof LongValue) {
                right = ((LongValue) obj2).getValue();
            }
        }

        // Long.compare is used instead of subtraction, so keys far apart, such as Long.MIN_VALUE
        // and 1, cannot overflow into the wrong sign.
        return Long.compare(left, right);
    }
}
