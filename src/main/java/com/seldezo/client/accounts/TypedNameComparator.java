/*
 * Anything that is not a TypedName, null included, gets type -1 and name "", so it sorts before
 * entries whose type is 0 or higher. Types are compared numerically first: for example, type 1
 * against type 3 returns -1 whatever the names. Only equal types are ordered by
 * StringUtils.compareIgnoreCase on the names.
 */
package com.seldezo.client.accounts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

// Compares typed names by type, then by name ignoring case
final class TypedNameComparator extends SortComparator {

    @Override
    public int compare(Object o1, Object o2) {

        String s1;
        int t1;
        String s2;
        int t2;

        if (o1 != null && o1 instanceof TypedName) {
            TypedName e = (TypedName) o1;
            t1 = e.getType();
            String n = e.getName();
            n = n != null ? n : "";
            s1 = n;
        } else {
            t1 = -1;
            s1 = "";
        }

        if (o2 != null && o2 instanceof TypedName) {
            TypedName e = (TypedName) o2;
            t2 = e.getType();
            String n = e.getName();
            n = n != null ? n : "";
            s2 = n;
        } else {
            t2 = -1;
            s2 = "";
        }

        if (t1 != t2) {
            return t1 < t2 ? -1 : 1;
        }

        return StringUtils.compareIgnoreCase(s1, s2);
    }

}
