/*
 * Orders ContactFlags entries and plain strings by name, so a string key can be compared against
 * ContactFlags items.
 */
package com.seldezo.client.core;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

final class ContactFlagsComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String name1 = "";
        if (obj1 != null) {
            if (obj1 instanceof ContactFlags) {
                String t = ((ContactFlags)obj1).name;
                name1 = (t == null) ? "" : t;
            } else if (obj1 instanceof String) {
                // Only string arguments are lowercased; ContactFlags names are used as stored, and
                // null or any other type compares as an empty string.
                name1 = MediaUtils.lowerCase((String)obj1);
            }
        }
        String name2 = "";
        if (obj2 != null) {
            if (obj2 instanceof ContactFlags) {
                String t = ((ContactFlags)obj2).name;
                name2 = (t == null) ? "" : t;
            } else if (obj2 instanceof String) {
                name2 = MediaUtils.lowerCase((String)obj2);
            }
        }
        return name1.compareTo(name2);
    }
}
