package com.seldezo.client.core;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;
import app.picture.cache.RefCountedEntry;

final class LabelComparator extends SortComparator {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		// Nulls and objects that are neither RefCountedEntry nor String compare as "". For example,
		// "abc" against a RefCountedEntry with a null key compares "abc" with "".
		String key1 = "";
		String key2 = "";
		
		if (lhs != null) {
			if (lhs instanceof RefCountedEntry) {
				key1 = ((RefCountedEntry) lhs).key;
				key1 = key1 == null ? "" : key1;
			}
			else if (lhs instanceof String) {
				key1 = (String)lhs;
			}
		}

		if (rhs != null) {
			if (rhs instanceof RefCountedEntry) {
				key2 = ((RefCountedEntry) rhs).key;
				key2 = key2 == null ? "" : key2;
			}
			else if (rhs instanceof String) {
				key2 = (String) rhs;
			}
		}

		// Order is case-insensitive.
		return StringUtils.compareIgnoreCase(key1, key2);
	}

}
