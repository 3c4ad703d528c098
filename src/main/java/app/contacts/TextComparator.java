/*
 * Orders contact items by their name field, or strings taken as is; null names, null objects and
 * other types count as the empty string.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class TextComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String names1 = "";
        if (obj1 != null) {
            if (obj1 instanceof ContactItem) {
                names1 = ((ContactItem) obj1).name;
                if (names1 == null) {
                    names1 = "";
                }
            } else if (obj1 instanceof String) {
                names1 = (String)obj1;
            }
        }
        String names2 = "";
        if (obj2 != null) {
            if (obj2 instanceof ContactItem) {
                names2 = ((ContactItem) obj2).name;
                if (names2 == null) {
                    names2 = "";
                }
            } else if (obj2 instanceof String) {
                names2 = (String)obj2;
            }
        }
        int length1 = names1.length();
        int length2 = names2.length();
        // The region length is the longer of the two lengths; for example, ab against abc compares
        // 3 characters from index 0 of each through StringUtils.compareRegionIgnoreCase.
        return StringUtils.compareRegionIgnoreCase(names1, 0, names2, 0, Math.max(length1, length2));
    }
}
