/*
 * Orders objects by the int count field of a Counter, smallest first, using Integer.compare. Null
 * and any other object count as 0.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

final class RankComparator extends SortComparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        int left = 0;
        if (obj1 != null) {
            if (obj1 instanceof Counter) {
                left = ((Counter) obj1).count;
            }
        }

        int right = 0;
        if (obj2 != null) {
            if (obj2 instanceof Counter) {
                right = ((Counter) obj2).count;
            }
        }

        return Integer.compare(left, right);
    }
}
