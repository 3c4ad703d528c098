/*
 * Orders contact infos and plain strings by id: a ContactInfo gives its getId value, a String is
 * used as is, and null or any other type becomes null, which is passed on to
 * StringUtils.compareNullSafe rather than replaced with the empty string.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class ClassComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String classes1 = null;
        if (obj1 != null) {
            if (obj1 instanceof ContactInfo) {
                classes1 = ((ContactInfo)obj1).getId();
            } else if (obj1 instanceof String) {
                classes1 = (String)obj1;
            }
        }
        String classes2 = null;
        if (obj2 != null) {
            if (obj2 instanceof ContactInfo) {
                classes2 = ((ContactInfo)obj2).getId();
            } else if (obj2 instanceof String) {
                classes2 = (String)obj2;
            }
        }
        return StringUtils.compareNullSafe(classes1, classes2);
    }
}
