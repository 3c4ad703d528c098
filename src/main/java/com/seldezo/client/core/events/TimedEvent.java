/*
 * Base for events that carry a timestamp and a wire text and can be flagged. The timestamp is
 * either the wall clock at construction or a value supplied by the caller, and it is final. The
 * shared comparator orders these events by timestamp; it is created on the first request and
 * reused afterwards.
 */
package com.seldezo.client.core.events;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

/**
 * All timed events share event type 28, and their own kind is held in the kind field.
 */
public abstract class TimedEvent extends Event {
    /**
     * Static, so every caller gets the same comparator instance once one exists.
     */
    private static SortComparator timestampComparator;
    /**
     * Starts false and changes only through setFlagged.
     */
    private boolean flagged;
    private int kind;
    protected final long timestamp;

    protected TimedEvent(int type) {
        super(28);
        kind = type;
        timestamp = TimeUtils.getWallClockMillis();
    }

    public abstract String getWireText();
    public static SortComparator getTimestampComparator() {
        SortComparator comparator = timestampComparator;
        if (comparator == null) {
            comparator = new TimestampComparator();
            timestampComparator = comparator;
        }
        return comparator;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getKind() {
        return kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFlagged() {
        return flagged;
    }

    protected TimedEvent(int type, long timestamp) {
        super(28);
        this.kind = type;
        this.timestamp = timestamp;
    }
}
