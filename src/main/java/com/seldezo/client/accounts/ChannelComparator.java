/*
 * Orders Channel objects and plain id strings in one ordering, so a Channel and an id string can
 * be compared directly. Each side is reduced to a string: a Channel's id, or the String itself.
 * Null, other types and a null id all become "". The two strings are then compared with
 * StringUtils.compareIgnoreCase.
 */
package com.seldezo.client.accounts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

// Compares channels and channel IDs by ID, ignoring case
final class ChannelComparator extends SortComparator {

    @Override
    public int compare(Object o1, Object o2) {

        String s1;
        String s2;

        if (o1 != null) {
            if (o1 instanceof Channel) {
                String id = ((Channel) o1).getId();
                id = id != null ? id : "";
                s1 = id;
            } else if (o1 instanceof String) {
                s1 = String.valueOf(o1);
            } else {
                s1 = "";
            }
        } else {
            s1 = "";
        }

        if (o2 != null) {
            if (o2 instanceof Channel) {
                String id = ((Channel) o2).getId();
                id = id != null ? id : "";
                s2 = id;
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
