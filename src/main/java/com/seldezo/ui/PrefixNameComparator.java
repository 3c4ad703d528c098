/*
 * Orders entries by a prefix first and then by a name, both compared without regard to case. Each
 * argument may be a NameParts, which supplies its prefix and suffix, or a String. A null argument
 * or any other type counts as an empty prefix and an empty name.
 */
package com.seldezo.ui;

import com.seldezo.platform.SortComparator;

final class PrefixNameComparator extends SortComparator {
    @Override
    public int compare(Object a, Object b) {
        String p0 = "";
        String n0 = p0;
        if (a != null) {
            if (a instanceof NameParts) {
                NameParts nameParts = (NameParts) a;
                p0 = nameParts.prefix;
                n0 = nameParts.suffix;
            } else if (a instanceof String) {
                // Strings are read as a two-character prefix, a separator and the name.
                String str = (String) a;
                // For "ab:Smith" the prefix is "ab" and the name is "Smith". "abc" gives prefix
                // "ab" with an empty name, and a one-character string keeps both empty.
                if (str.length() > 1) {
                    p0 = str.substring(0, 2);
                    if (str.length() > 3) {
                        n0 = str.substring(3);
                    }
                }
            }
        }
        String p1 = "";
        String n1 = p1;
        if (b != null) {
            if (b instanceof NameParts) {
                NameParts nameParts = (NameParts) b;
                p1 = nameParts.prefix;
                n1 = nameParts.suffix;
            } else if (b instanceof String) {
                String str = (String) b;
                if (str.length() > 1) {
                    p1 = str.substring(0, 2);
                    if (str.length() > 3) {
                        n1 = str.substring(3);
                    }
                }
            }
        }
        int p = p0.compareToIgnoreCase(p1);
        return p != 0 ? p : n0.compareToIgnoreCase(n1);
    }
}
