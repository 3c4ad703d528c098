package app.picture.cache;

import app.collections.FlagHolder;
import app.collections.ItemList;

import app.util.BufferPool;

import com.seldezo.platform.ObjectList;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

/**
 * Maps string keys to reference-counted values and evicts
 * the least recently used entries when the limit is exceeded.
 */
public class EntryCache {
	/**
	 * At most limit entries; 0 means store keeps nothing.
	 */
	private int limit;
	/**
	 * Entries sorted oldest first; evict takes from the front.
	 */
	private ItemList byTime; // RefCountedEntry
	private ItemList byKey; // RefCountedEntry

	public EntryCache() {
		this.limit = 20;
		this.byTime = new ObjectList();
		this.byKey = new ObjectList();
	}

	/**
	 * Creates a cache with the given limit.
	 * @param limit
	 *   The maximum number of entries;
	 * negative values are treated as 0.
	 */
	public EntryCache(int limit) {
		this.limit = (limit >= 0) ? limit : 0;
		this.byTime = new ObjectList();
		this.byKey = new ObjectList();
	}

	/**
	 * Each entry is released twice, once per list, matching the two references it holds.
	 */
	public void clear() {
		synchronized (this) {
			for (int i = 0; i < this.byKey.size(); ++i) {
				((RefCountedEntry)this.byKey.get(i)).release();
			}
			for (int i = 0; i < this.byTime.size(); ++i) {
				((RefCountedEntry)this.byTime.get(i)).release();
			}
			this.byTime.reset();
			this.byKey.reset();
		}
	}

	private void evict() {
		// The caller must hold the lock. The oldest entries are removed until the count is at most
		// limit; limit 0 empties the cache.
		while (this.limit < this.byKey.size()) {
			RefCountedEntry evicted = (RefCountedEntry)this.byTime.get(0);
			this.byTime.remove(0);
			evicted.release();
			// The same entry also leaves byKey, and its second reference is released.
			evicted = (RefCountedEntry)BufferPool.removeSorted(RefCountedEntry.getKeyComparator(), this.byKey, evicted);
			if (evicted != null) {
				evicted.release();
			}
		}
	}

	/**
	 * Sets a new limit and performs eviction
	 * if the limit has changed.
	 * @param value Maximum number of entries.
	 * Negative values are treated as 0.
	 */
	public void setLimit(int value) {
		if (value < 0) {
			value = 0;
		}
		synchronized (this) {
			if (this.limit != value) {
				this.limit = value;
				evict();
			}
		}
	}

	/**
	 * Removes an entry from the cache if its stamp
	 * differs from the specified one.
	 * @param width Value appended to the key.
	 * @param stamp Expected stamp.
	 * @param sha1 Entry key.
	 */
	public void removeStale(int width, long stamp, String sha1) {
		synchronized (this) {
			if ((!Strings.isEmpty(sha1)) && (this.limit > 0)) {
				// The key is sha1 followed by decimal width, e.g. "ab" with 64 gives "ab64".
				String key = sha1 + width;
				int index = this.byKey.binarySearch(RefCountedEntry.getKeyComparator(), key);
				if ((index >= 0) && (index < this.byKey.size())) {
					RefCountedEntry pair = (RefCountedEntry)this.byKey.get(index);
					// binarySearch may land on a neighbour; the compare confirms an exact key
					// match, ignoring case.
					if ((RefCountedEntry.getKeyComparator().compare(pair, key) == 0) && (pair.token != stamp)) {
						pair.release();
						this.byKey.remove(index);
						pair = (RefCountedEntry)BufferPool.removeSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair);
						if (pair != null) {
							pair.release();
						}
					}
				}
			}
		}
	}

	/**
	 * Removes a reference from the cache.
	 * @param width Value appended to the key.
	 * @param sha1 Entry key.
	 */
	public void remove(int width, String sha1) {
		synchronized (this) {
			if (!Strings.isEmpty(sha1)) {
				String key = sha1 + width;
				int index = this.byKey.binarySearch(RefCountedEntry.getKeyComparator(), key);
				if ((index >= 0) && (index < this.byKey.size())) {
					RefCountedEntry pair = (RefCountedEntry)this.byKey.get(index);
					if ((RefCountedEntry.getKeyComparator().compare(pair, key) == 0)) {
						pair.release();
						this.byKey.remove(index);
						pair = (RefCountedEntry)BufferPool.removeSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair);
						if (pair != null) {
							pair.release();
						}
					}
				}
			}
		}
	}

	/**
	 * Registers a reference in the cache, replacing any entry with the same key.
	 * @param width Value appended to the key.
	 * @param stamp Stamp stored with the entry.
	 * @param sha1 Entry key.
	 * @param value Reference to store.
	 */
	public void store(int width, long stamp, String sha1, RefCounted value) {
		synchronized (this) {
			if ((!Strings.isEmpty(sha1)) && (this.limit > 0)) {
				String key = sha1 + width;
				int index = this.byKey.binarySearch(RefCountedEntry.getKeyComparator(), key);
				if ((index >= 0) && (index < this.byKey.size())) {
					RefCountedEntry pair = (RefCountedEntry)this.byKey.get(index);
					if ((RefCountedEntry.getKeyComparator().compare(pair, key) == 0)) {
						// An entry with the same key is replaced, and both of its references are
						// released first.
						pair.release();
						this.byKey.remove(index);
						pair = (RefCountedEntry)BufferPool.removeSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair);
						if (pair != null) {
							pair.release();
						}
					}
				}

				// Whole seconds, so entries stored in the same second tie on time and are ordered
				// by key.
				long seconds = TimeUtils.getElapsedMillis() / 1000;
				RefCountedEntry pair = new RefCountedEntry(seconds, stamp, key, value);
				// value is acquired once for each list that really took the entry, so counts match
				// membership.
				if (BufferPool.insertSorted(RefCountedEntry.getKeyComparator(), this.byKey, pair) && (value != null)) {
					value.acquire();
				}
				if (BufferPool.insertSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair) && (value != null)) {
					value.acquire();
				}
				evict();
			}
		}
	}

	/**
	 * Acquires a reference from the cache and marks it as recently used.
	 * An entry with a different stamp is removed.
	 * @param width Value appended to the key.
	 * @param stamp Expected stamp, or 0 to accept any.
	 * @param sha1 Entry key.
	 * @param present An optional flag that is set to true
	 * if a matching entry was found.
	 * @return The reference if it is in the cache and is up-to-date.
	 */
	public RefCounted acquire(int width, long stamp, String sha1, FlagHolder present) {
		// Cleared first, so the flag is false on every path that finds nothing.
		if (present != null) {
			present.setValue(false);
		}
		if (!Strings.isEmpty(sha1)) {
			synchronized (this) {
				String key = sha1 + width;
				int index = this.byKey.binarySearch(RefCountedEntry.getKeyComparator(), key);
				if ((index >= 0) && (index < this.byKey.size())) {
					RefCountedEntry pair = (RefCountedEntry)this.byKey.get(index);
					if ((RefCountedEntry.getKeyComparator().compare(pair, key) == 0)) {
						// Stamp 0 accepts any token. On a mismatch the entry is dropped from both
						// lists and null is returned.
						if ((stamp == 0) || (stamp == pair.token)) {
							if (present != null) {
								present.setValue(true);
							}
							long seconds = TimeUtils.getElapsedMillis() / 1000;
							// time is a sort key of byTime, so the entry is taken out before it
							// changes and put back after. When the second is unchanged it stays
							// where it is.
							if (seconds != pair.time) {
								RefCountedEntry found = (RefCountedEntry)BufferPool.removeSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair);
								if (found == pair) {
									pair.time = seconds;
									BufferPool.insertSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair);
									if (pair.handle != null) {
										// The caller gets one extra reference and must release it.
										pair.handle.acquire();
									}
									return pair.handle;
								} else {
									return found.handle;
								}
							} else {
								if (pair.handle != null) {
									pair.handle.acquire();
								}
								return pair.handle;
							}
						} else {
							pair.release();
							this.byKey.remove(index);
							pair = (RefCountedEntry)BufferPool.removeSorted(RefCountedEntry.getTimeComparator(), this.byTime, pair);
							if (pair != null) {
								pair.release();
							}
						}
					}
				}
			}
		}
		return null;
	}
}
