/*
 * Orders GainEntry objects and name strings with case-sensitive String.compareTo, mapping null,
 * other types and null names to "". GainEntry lowercases its names, so a string matches an entry
 * only when it is also given in lower case.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.SortComparator;

// Compares gain entries and names by name
final class GainNameComparator extends SortComparator {

    @Override
    public int compare(Object o1, Object o2) {

        String s1;
        String s2;

        if (o1 != null) {
            if (o1 instanceof GainEntry) {
                String n = ((GainEntry) o1).getName();
                s1 = n != null ? n : "";
            } else if (o1 instanceof String) {
                s1 = String.valueOf(o1);
            } else {
                s1 = "";
            }
        } else {
            s1 = "";
        }

        if (o2 != null) {
            if (o2 instanceof GainEntry) {
                String n = ((GainEntry) o2).getName();
                s2 = n != null ? n : "";
            } else if (o2 instanceof String) {
                s2 = String.valueOf(o2);
            } else {
                s2 = "";
            }
        } else {
            s2 = "";
        }

        return s1.compareTo(s2);
    }

}
