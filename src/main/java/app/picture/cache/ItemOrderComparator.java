/*
 * Orders ProfileCacheEntry objects by accessedAt ascending, then by kind ascending, then by
 * lowercased name. A null or any other object counts as access time 0, kind 0 and an empty name.
 * For example, entries accessed at 100 and 200 give -1, so the older entry sorts first.
 */
package app.picture.cache;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

final class ItemOrderComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        long lChange1 = 0;
        int iType1 = 0;
        String lName1 = "";
        long lChange2 = 0;
        int iType2 = 0;
        String lName2 = "";
        if (obj1 != null && (obj1 instanceof ProfileCacheEntry)) {
            lChange1 = ((ProfileCacheEntry)obj1).accessedAt;
            iType1 = ((ProfileCacheEntry)obj1).kind;
            lName1 = ((ProfileCacheEntry)obj1).name;
            if (lName1 == null) {
                lName1 = "";
            }
        }
        if (obj2 != null && (obj2 instanceof ProfileCacheEntry)) {
            lChange2 = ((ProfileCacheEntry)obj2).accessedAt;
            iType2 = ((ProfileCacheEntry)obj2).kind;
            lName2 = ((ProfileCacheEntry)obj2).name;
            if (lName2 == null) {
                lName2 = "";
            }
        }
        // An explicit comparison is used because subtracting two longs and narrowing the result to
        // an int could overflow and flip the sign.
        if (lChange1 != lChange2) {
            return lChange1 < lChange2 ? -1 : 1;
        }
        if (iType1 != iType2) {
            return iType1 < iType2 ? -1 : 1;
        }
        return Strings.lowerCase(lName1).compareTo(Strings.lowerCase(lName2));
    }
}
