/*
 * Sorts a mix of ui HistoryItem, String and app HistoryItem values by their id text, compared
 * case-insensitively through Strings.lowerCase. Values of any other type, or null, compare equal
 * to each other and sort before all recognized ones.
 */
package com.seldezo.ui;

import app.history.HistoryItem;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

final class MixedItemComparator extends SortComparator {
	@Override
	public int compare(Object v1, Object v2) {
		String s1 = "";
		String s2 = "";
		int n1 = 0;
		int n2 = 0;
		if (v1 != null) {
			if (v1 instanceof com.seldezo.ui.HistoryItem) {
				s1 = ((com.seldezo.ui.HistoryItem) v1).getMessageId();
				if (s1 == null)
					s1 = "";
				n1 = 1;
			}
			else if (v1 instanceof String) {
				s1 = (String) v1;
				n1 = 1;
			}
			else if (v1 instanceof HistoryItem) {
				s1 = ((HistoryItem) v1).getId();
				n1 = 1;
			}
		}
		if (v2 != null) {
			if (v2 instanceof com.seldezo.ui.HistoryItem) {
				s2 = ((com.seldezo.ui.HistoryItem) v2).getMessageId();
				if (s2 == null)
					s2 = "";
				n2 = 1;
			}
			else if (v2 instanceof String) {
				s2 = (String) v2;
				n2 = 1;
			}
			else if (v2 instanceof HistoryItem) {
				s2 = ((HistoryItem) v2).getId();
				n2 = 1;
			}
		}
		// n1 and n2 flag a recognized value. Example: null against "abc" gives 0 and 1, so the
		// result is -1.
		if (n1 == n2) {
			if (n1 == 1)
				return Strings.lowerCase(s1 == null ? "" : s1).compareTo(Strings.lowerCase(s2 == null ? "" : s2));
			else
				return 0;
		}
		else
			return (n1 < n2) ? -1 : 1;
	}
}
