/*
 * Orders objects by TimedEvent timestamp, earliest first. Nulls and other objects count as
 * timestamp 0, so beside an event stamped 1000 they sort first.
 */
package com.seldezo.client.core.events;

import com.seldezo.platform.SortComparator;

final class TimestampComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        long val1 = obj1 != null && obj1 instanceof TimedEvent ? ((TimedEvent)obj1).timestamp : 0L;
        long val2 = obj2 != null && obj2 instanceof TimedEvent ? ((TimedEvent)obj2).timestamp : 0L;
        return Long.compare(val1, val2);
    }
}
