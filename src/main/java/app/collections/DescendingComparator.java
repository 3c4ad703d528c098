/*
 * Orders objects by the same long key as the ascending comparator, but largest first, because
 * obj2's key is read into left and obj1's into right. Null or other objects count as 0.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

final class DescendingComparator extends SortComparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        long left = 0;
        if (obj2 != null) {
            if (obj2 instanceof SortEntry) {
                left = ((SortEntry) obj2).sortKey;
            } else if (obj2 instanceof LongValue) {
                left = ((LongValue) obj2).getValue();
            }
        }

        long right = 0;
        if (obj1 != null) {
            if (obj1 instanceof SortEntry) {
                right = ((SortEntry) obj1).sortKey;
            } else if (obj1 instanceof LongValue) {
                right = ((LongValue) obj1).getValue();
            }
        }

        return Long.compare(left, right);
    }
}
