/*
 * Orders Language objects by code with StringUtils.compareIgnoreCase, so "EN" and "en" compare
 * equal. A null argument, a non-Language object or a null code counts as the empty string.
 */
package app.picture.cache;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

/**
 * Compares by code.
 */
final class LanguageCodeComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String c1 = obj1 instanceof Language ? ((Language)obj1).code : null;
        if (c1 == null) {
            c1 = "";
        }
        String c2 = obj2 instanceof Language ? ((Language)obj2).code : null;
        if (c2 == null) {
            c2 = "";
        }
        return StringUtils.compareIgnoreCase(c1, c2);
    }
}
