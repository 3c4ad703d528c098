/*
 * Orders ConnectionState objects and plain name strings in one ordering, so a state and a name
 * string can be compared directly. Each side is reduced to a string: a state's name field, or the
 * String itself. Null, other types and a null name all become "". The two strings are then
 * compared with StringUtils.compareIgnoreCase.
 */
package com.seldezo.client.accounts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

// Compares connection states and names by name, ignoring case
final class ConnectionStateComparator extends SortComparator {

    @Override
    public int compare(Object o1, Object o2) {

        String s1;
        String s2;

        if (o1 != null) {
            if (o1 instanceof ConnectionState) {
                String n = ((ConnectionState) o1).name;
                n = n != null ? n : "";
                s1 = n;
            } else if (o1 instanceof String) {
                s1 = String.valueOf(o1);
            } else {
                s1 = "";
            }
        } else {
            s1 = "";
        }

        if (o2 != null) {
            if (o2 instanceof ConnectionState) {
                String n = ((ConnectionState) o2).name;
                n = n != null ? n : "";
                s2 = n;
            } else if (o2 instanceof String) {
                s2 = String.valueOf(o2);
            } else {
                s2 = "";
            }
        } else {
            s2 = "";
        }

        return StringUtils.compareIgnoreCase(s1, s2);
    }

}
