/*
 * Builds a CacheRecord from the source's timestamp, id, title, positions, key and altName, then
 * routes reads of counts, times, text, identity, contact data and status to the unwrapped record.
 * Each wrapper keeps its own chunks and data buffers. Time writes and refresh go to both objects.
 * After canProcess or init, the wrapped record receives this copy's positions or heading.
 */
package app.history;

import app.collections.ItemList;

/**
 * Copy of a CacheRecord whose reads, including isLocal and getContactId, go to the entry returned
 * by source.getUnwrapped().
 */
public class CacheRecordWrapper extends CacheRecord {

	private CacheRecord wrapped;

	@Override
	public boolean isLocal() {
		return wrapped.isLocal();
	}

	@Override
	public String getContactId() {
		return wrapped.getContactId();
	}

	public CacheRecordWrapper(CacheRecord source) {
		// Contact id and local flag are not copied here; isLocal and getContactId read them from
		// the wrapped record instead.
		super(
			source.getTimestamp(),
			source.ended,
			source.getId(),
			source.getTitle(),
			source.offset,
			source.length,
			source.format,
			source.key,
			source.altName);
		// The cast assumes getUnwrapped on a CacheRecord yields a CacheRecord; any other type
		// throws ClassCastException.
		wrapped = (CacheRecord)source.getUnwrapped();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// This copy refreshes first, then the wrapped record.
		wrapped.refresh();
	}
	
	@Override
	public int getCountFor(int field) {
		return wrapped.getCountFor(field);
	}

	@Override
	public long getTimeFor(int field) {
		return wrapped.getTimeFor(field);
	}

	@Override
	public void setTimeValue(int field, long value) {
		super.setTimeValue(field, value);
		// The superclass stores the value before the wrapped record does, keeping the two equal.
		wrapped.setTimeValue(field, value);
	}

	@Override
	public String getTextFor(int field) {
		return wrapped.getTextFor(field);
	}

	@Override
	public long getTimestamp() {
		return wrapped.getTimestamp();
	}

	@Override
	public boolean isRead() {
		return wrapped.isRead();
	}

	@Override
	public void setMode(int value) {
		wrapped.setMode(value);
	}

	@Override
	public int getRank() {
		return wrapped.getRank();
	}

	@Override
	public String getId() {
		return wrapped.getId();
	}

	@Override
	public HistoryItem getUnwrapped() {
		return wrapped;
	}

	@Override
	public boolean matches(HistoryItem item) {
		// Matches the wrapped record by identity, otherwise uses the superclass comparison.
		return item == wrapped || super.matches(item);
	}

	@Override
	public boolean isConnected() {
		return wrapped.isConnected();
	}

	@Override
	public boolean isValid() {
		return wrapped.isValid();
	}

	@Override
	public long getLastUpdate() {
		return wrapped.getLastUpdate();
	}

	@Override
	public String getMessage() {
		return wrapped.getMessage();
	}

	@Override
	public String getDescription() {
		return wrapped.getDescription();
	}
	
	private ItemList chunks;
	@Override
	protected ItemList getChunks() {
		return chunks;
	}
	@Override
	protected void setChunks(ItemList value) {
		chunks = value;
	}
	
	private byte[] bytes;
	@Override
	protected byte[] getData() {
		return bytes;
	}
	@Override
	protected void setData(byte[] value) {
		bytes = value;
	}

	@Override
	public boolean canProcess(RingCacheFile file, MediaCache cache) {
		boolean result = super.canProcess(file, cache);
		// The wrapped record receives this copy's length, offset and format regardless of the
		// processing result.
		wrapped.setPositions(length, offset, format);
		return result;
	}
	
	@Override
	public void init(String title, byte[] data, ItemList fields, int format) {
		super.init(title, data, fields, format);
		// offset is forced to 0 after init, and the title is passed on as the wrapped record's
		// heading.
		offset = 0;
		wrapped.setHeading(title);
	}
}
