/*
 * Orders entries by name, ignoring case, through StringUtils.compareIgnoreCase. A SortEntry gives
 * its name and a bare String is used as it is, so a name can be compared against entries. Null,
 * other objects and null names count as the empty string.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

final class NameComparator extends SortComparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        String left = null;
        if (obj1 != null) {
            if (obj1 instanceof SortEntry) {
                left = ((SortEntry) obj1).name;
            } else if (obj1 instanceof String) {
                left = (String) obj1;
            }
        }

        String right = null;
        if (obj2 != null) {
            if (obj2 instanceof SortEntry) {
                right = ((SortEntry) obj2).name;
            } else if (obj2 instanceof String) {
                right = (String) obj2;
            }
        }

        return StringUtils.compareIgnoreCase(left != null ? left : "", right != null ? right : "");
    }
}
