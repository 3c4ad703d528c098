/*
 * One cache slot holding a key, a token checked against callers' stamps, a last-use time in
 * seconds, and the counted handle. Its two comparators are created on first use and shared by
 * every entry.
 */
package app.picture.cache;

import com.seldezo.platform.SortComparator;

public class RefCountedEntry {
	RefCountedEntry(long timestamp, long token, String key, RefCounted value) {
		this.time = timestamp;
		this.token = token;
		this.key = key;
		this.handle = value;
	}

	long time;
	long token;
	public String key;
	RefCounted handle;

	private static SortComparator timeComparator;
	private static SortComparator keyComparator;

	static SortComparator getTimeComparator() {
		if (timeComparator == null) {
			timeComparator = new EntryTimeComparator();
		}
		return timeComparator;
	}

	static SortComparator getKeyComparator() {
		if (keyComparator == null) {
			keyComparator = new EntryKeyComparator();
		}
		return keyComparator;
	}

	/**
	 * Forwards to the handle. An entry with a null handle releases nothing.
	 */
	void release() {
		if (this.handle != null) {
			this.handle.release();
		}
	}
}
