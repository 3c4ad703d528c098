/*
 * Wraps a cache entry so it can be streamed with its own chunk list and data bytes while metadata
 * reads go to the wrapped entry. The constructor copies the source entry's fields into the base
 * CacheEntry and keeps the unwrapped entry as the delegate. Reads such as timestamp, expiry, id
 * and text are forwarded, and reset and setTimeValue update both objects. canProcess and init push
 * the resulting position and heading into the delegate, and isRead always reports false.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.history.CacheEntry;
import app.history.HistoryItem;
import app.history.MediaCache;
import app.history.RingCacheFile;

class DelegatingStream extends CacheEntry {
    private ItemList extraList;
    private byte[] extraBytes;
    private CacheEntry delegate;

    @Override
    public boolean isRead() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return this.delegate.getTimestamp();
    }

    @Override
    public void reset() {
        super.reset();
        this.delegate.reset();
    }

    @Override
    protected ItemList getChunks() {
        return this.extraList;
    }

    @Override
    protected byte[] getData() {
        return this.extraBytes;
    }

    @Override
    public boolean matches(HistoryItem entry) {
        // Matching the delegate itself lets a lookup by the wrapped entry also find this wrapper.
        return entry == this.delegate || super.matches(entry);
    }

    @Override
    public boolean isExpired() {
        return this.delegate.isExpired();
    }

    @Override
    public int getCountFor(int type) {
        return this.delegate.getCountFor(type);
    }

    @Override
    public String getTextFor(int value) {
        return this.delegate.getTextFor(value);
    }

    @Override
    public long getTimeFor(int value) {
        return this.delegate.getTimeFor(value);
    }

    @Override
    public String getId() {
        return this.delegate.getId();
    }

    @Override
    public HistoryItem getUnwrapped() {
        return this.delegate;
    }

    @Override
    public String getMessage() {
        return this.delegate.getMessage();
    }

    @Override
    public long getLastUpdate() {
        return this.delegate.getLastUpdate();
    }

    @Override
    public String getText() {
        return this.delegate.getText();
    }

    @Override
    public String getDescription() {
        return this.delegate.getDescription();
    }

    @Override
    protected void setChunks(ItemList list) {
        this.extraList = list;
    }

    @Override
    public void setTimeValue(int type, long value) {
        super.setTimeValue(type, value);
        this.delegate.setTimeValue(type, value);
    }

    @Override
    protected void setData(byte[] bytes) {
        this.extraBytes = bytes;
    }

    @Override
    public boolean canProcess(RingCacheFile file, MediaCache cache) {
        boolean b = super.canProcess(file, cache);
        // Copies the length, offset and format set by the base processing back into the delegate,
        // whatever the check returned.
        this.delegate.setPositions(this.length, this.offset, this.format);
        return b;
    }

    @Override
    public void init(String id, byte[] key, ItemList list, int iv) {
        super.init(id, key, list, iv);
        // The offset is forced to 0 after base initialisation, and the delegate's heading becomes
        // the new id.
        this.offset = 0;
        this.delegate.setHeading(id);
    }

    public DelegatingStream(CacheEntry e) {
        super(e.getTimestamp(), e.isEnded(), e.getId(), e.getTitle(), e.getFormat(), e.getPriorityLevel(), e.getAttempts(), e.getSubtitle(), e.getNote(), e.getContactId(), e.getSession());
        // Delegates to e.getUnwrapped(), not to e; the cast throws if that is not a CacheEntry.
        this.delegate = (CacheEntry)e.getUnwrapped();
    }
}
