/*
 * Orders cache entries by time, oldest first, and breaks ties by lowercased key, so entries stored
 * in the same second still have a fixed order for sorted removal. A non-entry counts as time 0 and
 * key "".
 */
package app.picture.cache;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

final class EntryTimeComparator extends SortComparator {
	@Override
	public int compare(Object x, Object y) {
		long time1 = 0;
		String key1 = "";
		if ((x != null) && (x instanceof RefCountedEntry)) {
			RefCountedEntry y1 = (RefCountedEntry)x;
			time1 = y1.time;
			key1 = (y1.key != null) ? y1.key : "";
		}
		long time2 = 0;
		String key2 = "";
		if ((y != null) && (y instanceof RefCountedEntry)) {
			RefCountedEntry y2 = (RefCountedEntry)y;
			time2 = y2.time;
			key2 = (y2.key != null) ? y2.key : "";
		}
		return (time1 != time2) ? ((time1 < time2) ? -1 : 1) : Strings.lowerCase(key1).compareTo(Strings.lowerCase(key2));
	}
}
