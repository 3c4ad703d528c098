package com.seldezo.client.core;

import app.util.BufferPool;
import app.contacts.ChannelUser;
import app.collections.ItemList;

import com.seldezo.client.core.messages.ChatMessage;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;

/**
 * A message queue that limits the number of the same messages sent within a time interval.
 */
public class ThrottleCache {

    /**
     * Kept sorted by the CacheEntry factory comparator; binarySearch and find rely on this order.
     */
    private final ItemList entries = new ObjectList();
    private final int maxEntries;
    /**
     * Reused probe to avoid allocating per lookup; only touched while holding the entries monitor.
     */
    private CacheEntry cachedEntry;

    /**
     * Creates a message throttle cache.
     * @param capacity - the limit passed to each cache entry
     */
    public ThrottleCache(int capacity) {
        // lookup and store give their entries twice this limit.
        maxEntries = capacity;
    }

    private void removeExpired() {
        synchronized (entries) {
            // The index advances only when nothing was removed, so no entry is skipped.
            for (int i = 0; i < entries.size(); ) {
                CacheEntry e = (CacheEntry) entries.get(i);
                if (e.isExpired()) {
                    entries.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Updates message queue entry.
     * @param message - the message
     * @param allowResend - whether a new entry is added when no matching entry exists
     * @param removeOnMatch - whether a matching entry is removed
     * @return true - if no matching entry was found
     */
    public boolean updateEntry(ChatMessage message, boolean allowResend, boolean removeOnMatch) {
        // Elapsed-clock time, shifted by the message age when it has a timestamp. Example: elapsed
        // 10000 ms and a message stamped 3000 ms ago give 7000.
        long now = TimeUtils.getElapsedMillis();
        if (0 != message.getTimestamp()) {
            now += (message.getTimestamp() - System.currentTimeMillis());
        }
        boolean add = true;
        synchronized (entries) {
            CacheEntry e = obtainEntry(now,
                    message.getSession().getKey(),
                    message.getAuthor(), message.getText4(), message.getId(), maxEntries);
            int index = entries.binarySearch(CacheEntry.getFactory(), e);
            // binarySearch returns the insertion point, size() past the end; a match needs
            // comparator equality.
            if ((index == entries.size()) || (CacheEntry.getFactory().compare(e, entries.get(index)) != 0)) {
                if (allowResend) {
                    // A fresh entry is inserted because the probe is reused.
                    entries.insertAt(new CacheEntry(now,
                            message.getSession().getKey(),
                            message.getAuthor(), message.getText4(), message.getId(), maxEntries), index);
                }
            } else {
                add = false;
                if (removeOnMatch) {
                    entries.remove(index);
                }
            }
            // Clears the probe so it keeps no references between calls.
            e.set(0, null, null, null, 0, 0);
        }
        removeExpired();
        // True whenever no match was found, even if allowResend stopped the insert.
        return add;
    }

    private CacheEntry obtainEntry(long expiry, String session, ChannelUser author,
             String msid, long id, int max) {
        // Expects: entry cache
        if (null == cachedEntry) {
            cachedEntry = new CacheEntry();
        }
        cachedEntry.set(expiry, session, author, msid, id, max);
        return cachedEntry;
    }

    /**
     * Looks up a cache entry by session and message identifier.
     * @param session Session identifier.
     * @param msid Message identifier.
     * @return Optional string value stored in the cache, or {@code null} if not found.
     */
    public String lookup(String session, String msid) {
        synchronized (entries) {
            CacheEntry e = obtainEntry(TimeUtils.getElapsedMillis(), session, null, msid, 0, maxEntries * 2);
            CacheEntry stored = (CacheEntry) BufferPool.find(CacheEntry.getFactory(), entries, e);
            e.set(0, null, null, null, 0, 0);
            if (stored != null) {
                return stored.getExtra();
            }
            return null;
        }
    }

    /**
     * Stores data into an entry in the throttle cache.
     * @param session Session identifier
     * @param msid Message identifier.
     * @param extra String value to store.
     */
    public void store(String session, String msid, String extra) {
        // An equal entry is replaced, so each key holds one entry with the latest extra.
        CacheEntry stored = new CacheEntry(TimeUtils.getElapsedMillis(), session, null, msid, 0, maxEntries * 2);
        stored.setExtra(extra);
        synchronized (entries) {
            int index = entries.binarySearch(CacheEntry.getFactory(), stored);
            if (index < entries.size() && CacheEntry.getFactory().compare(stored, entries.get(index)) == 0) {
                entries.remove(index);
            }
            entries.insertAt(stored, index);
        }
    }

    /**
     * Empties the cache.
     */
    public void clear() {
        synchronized (entries) {
            entries.reset();
        }
    }

}
