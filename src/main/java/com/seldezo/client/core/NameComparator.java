/*
 * Orders tunnels, contact items and plain strings by one contact key, so a raw name can be
 * searched against stored items. A tunnel compares by its session's key and a contact item by its
 * own key. A string is first turned into a key by ContactItem.makeKey with a 0 argument.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;

import com.seldezo.platform.SortComparator;

final class NameComparator extends SortComparator {

    NameComparator() {
    }

    @Override
    public int compare(Object left, Object right) {
        // Null operands, other types and null keys all fall back to the empty string, which sorts
        // before any non-empty key.
        String leftKey = "";
        String rightKey = "";
        if (left != null) {
            if (left instanceof TunnelBase) {
                ContactItem leftItem = ((TunnelBase) left).session;
                if (leftItem != null) {
                    String key = leftItem.getKey();
                    if (key != null) {
                        leftKey = key;
                    }
                }
            } else {
                if (left instanceof ContactItem) {
                    String key = ((ContactItem) left).getKey();
                    if (key != null) {
                        leftKey = key;
                    }
                } else if (left instanceof String) {
                    // Strings go through the same key builder as stored items, so a name and its
                    // contact compare as equal.
                    leftKey = ContactItem.makeKey((String) left, 0);
                }
            }
        }

        if (right != null) {
            if (right instanceof TunnelBase) {
                ContactItem rightItem = ((TunnelBase) right).session;
                if (rightItem != null) {
                    String key = rightItem.getKey();
                    if (key != null) {
                        rightKey = key;
                    }
                }
            } else {
                if (right instanceof ContactItem) {
                    String key = ((ContactItem) right).getKey();
                    if (key != null) {
                        rightKey = key;
                    }
                } else if (right instanceof String) {
                    rightKey = ContactItem.makeKey((String) right, 0);
                }
            }
        }

        // Plain String ordering on the keys, so two operands with missing keys compare equal.
        return leftKey.compareTo(rightKey);
    }
}
