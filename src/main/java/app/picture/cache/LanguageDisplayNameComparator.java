/*
 * Orders by display name with StringUtils.compareIgnoreCase, accepting either a Language or a
 * plain String on each side, so a display-name string can be compared directly against Language
 * entries. Nulls, other types and null display names count as the empty string.
 */
package app.picture.cache;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

/**
 * Compares by displayName.
 */
final class LanguageDisplayNameComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String c1 = null;
        if (obj1 != null) {
            // A String is compared as a display name as it stands, never as a code.
            if (obj1 instanceof String) {
                c1 = (String)obj1;
            } else if (obj1 instanceof Language) {
                Language language = (Language)obj1;
                c1 = language.displayName;
            }
        }
        if (c1 == null) {
            c1 = "";
        }
        String c2 = null;
        if (obj2 != null) {
            if (obj2 instanceof String) {
                c2 = (String)obj2;
            } else if (obj2 instanceof Language) {
                Language language = (Language)obj2;
                c2 = language.displayName;
            }
        }
        if (c2 == null) {
            c2 = "";
        }
        return StringUtils.compareIgnoreCase(c1, c2);
    }
}
