package app.contacts;

import app.collections.SortEntry;

/**
 * A blocked channel name with its sort key (the order in which it was blocked).
 */
public class BlockedChannel extends SortEntry {
    public BlockedChannel(String name, long sortKey) {
        super(name, sortKey);
    }

    @Override
    public String toString() {
        return name;
    }
}
