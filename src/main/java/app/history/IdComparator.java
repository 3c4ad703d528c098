/*
 * Orders history items and plain strings by id, so a string and an item with an equal id compare
 * as 0. Items are read from the id field directly. Null, a null id or any other object counts as
 * an empty id, which sorts first. The comparison is case-sensitive, unlike
 * HistoryItem.equalsNullSafe.
 */
package app.history;

import com.seldezo.platform.SortComparator;

final class IdComparator extends SortComparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        String id1 = getId(lhs);
        String id2 = getId(rhs);
        return id1.compareTo(id2);
    }

    // Private methods

    private static String getId(Object value) {
        String itemId = "";
        if (value != null) {
            if (value instanceof HistoryItem) {
                HistoryItem item = (HistoryItem)value;
                itemId = item.id;
            } else if (value instanceof String) {
                String id = (String)value;
                itemId = id;
            }
        }
        if (itemId == null) {
            return "";
        }
        return itemId;
    }
}
