package app.history;

import app.collections.ItemList;

/**
 * Pending form of CacheEntry: never read, connected or valid, and it keeps its own chunks and bytes
 * storage.
 */
public class PendingCacheEntry extends CacheEntry {

	@Override
	public boolean isRead() {
		return false;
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
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	/**
	 * Keys are updated after base processing, so they carry the length, offset and format that
	 * processing left. The base result is returned as is.
	 */
	@Override
	public boolean canProcess(RingCacheFile file, MediaCache cache) {
		boolean result = super.canProcess(file, cache);
		setPositions(length, offset, format);
		return result;
	}
}
