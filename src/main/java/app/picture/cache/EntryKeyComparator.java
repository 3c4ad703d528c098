/*
 * Compares cache entries and plain key strings with each other case-insensitively. This lets the
 * same comparator both keep entries sorted and binary-search them by a key string. A null, an
 * entry with a null key, or any other type counts as "".
 */
package app.picture.cache;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class EntryKeyComparator extends SortComparator {
	@Override
	public int compare(Object x, Object y) {
		String a = "";
		if (x != null) {
			if (x instanceof RefCountedEntry) {
				a = (((RefCountedEntry)x).key != null) ? (((RefCountedEntry)x).key) : "";
			} else if (x instanceof String) {
				a = (String)x;
			}
		}
		String b = "";
		if (y != null) {
			if (y instanceof RefCountedEntry) {
				b = (((RefCountedEntry)y).key != null) ? (((RefCountedEntry)y).key) : "";
			} else if (y instanceof String) {
				b = (String)y;
			}
		}
		return StringUtils.compareIgnoreCase(a, b);
	}
}
