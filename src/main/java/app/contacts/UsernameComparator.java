/*
 * Orders one-time codes by username through StringUtils.compareIgnoreCase and also accepts bare
 * strings; null and other types count as the empty string.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class UsernameComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String names1 = "";
        if (obj1 != null) {
            if (obj1 instanceof OneTimeCode) {
                names1 = ((OneTimeCode) obj1).getUsername();
                // Codes built with a use count have a null username, so they sort as the empty
                // string.
                if (names1 == null) {
                    names1 = "";
                }
            } else if (obj1 instanceof String) {
                names1 = (String)obj1;
            }
        }
        String names2 = "";
        if (obj2 != null) {
            if (obj2 instanceof OneTimeCode) {
                names2 = ((OneTimeCode) obj2).getUsername();
                if (names2 == null) {
                    names2 = "";
                }
            } else if (obj2 instanceof String) {
                names2 = (String)obj2;
            }
        }
        return StringUtils.compareIgnoreCase((CharSequence) names1, (CharSequence) names2);
    }
}
