/*
 * Orders contact items by their getKey value, or strings taken as is; null and any other type
 * count as the empty string, and both sides go to StringUtils.compareIgnoreCase.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class NameComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String names1 = "";
        if (obj1 != null) {
            if (obj1 instanceof ContactItem) {
                names1 = ((ContactItem) obj1).getKey();
            } else if (obj1 instanceof String) {
                names1 = (String) obj1;
            }
        }
        String names2 = "";
        if (obj2 != null) {
            if (obj2 instanceof ContactItem) {
                names2 = ((ContactItem) obj2).getKey();
            } else if (obj2 instanceof String) {
                names2 = (String) obj2;
            }
        }
        return StringUtils.compareIgnoreCase((CharSequence) names1, (CharSequence) names2);
    }
}
