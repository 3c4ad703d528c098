package com.seldezo.client.core.events;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

/**
 * All timed events share event type 28, and their own kind is held in type2.
 */
public abstract class TimedEvent extends Event {
    private static SortComparator timestampComparator;
    private boolean flagged;
    private int type2;
    protected final long timestamp;

    protected TimedEvent(int type) {
        super(28);
        type2 = type;
        // This constructor stamps the wall clock at construction; the second constructor takes a
        // supplied time.
        timestamp = TimeUtils.getWallClockMillis();
    }

    public abstract String getWireText();
    /**
     * Created on the first call and reused afterwards. There is no synchronization.
     */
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

    public int getType2() {
        return type2;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFlagged() {
        return flagged;
    }

    protected TimedEvent(int type, long timestamp) {
        super(28);
        this.type2 = type;
        this.timestamp = timestamp;
    }
}
