/*
 * A chat message that carries two key buffers and writes them into a MediaCache on its first
 * canProcess. keyA and keyB keep the buffers, while cacheA and cacheB are cleared after that
 * write, so later calls return true without writing again.
 */
package app.history;

import java.util.Map;

@SuppressWarnings("unused")
class CacheStreamTask extends ChatMessage {

	CacheStreamTask(MessageHistory writer, long timestamp, String contactId, long sourceId, byte[] key1, byte[] key2) {
		super(timestamp, contactId, sourceId);
		this.keyA = key1;
		this.keyB = key2;
		cacheA = key1;
		cacheB = key2;
	}

	final byte[] keyA;
	final byte[] keyB;

	private boolean flag;
	@Override
	public boolean isPending() {
		return flag;
	}

	@Override
	public void setPending(boolean value) {
		flag = value;
	}

	@Override
	public boolean canProcess(RingCacheFile file, MediaCache cache) {
		// Nothing is left to write, either because a key was null or because the write already
		// happened.
		if (cacheA == null || cacheB == null) {
			return true;
		}

		Map entries = cache.writeEntries(this, cacheA, cacheB);
		cacheA = null;
		cacheB = null;

		// Success needs a non-null, non-empty map from writeEntries.
		return entries != null && entries.size() > 0;
	}

	private byte[] cacheA;
	private byte[] cacheB;
}
