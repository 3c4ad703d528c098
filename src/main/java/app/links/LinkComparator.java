/*
 * Orders links by start position, then by end, both ascending. A null or non-Link argument counts
 * as start 0 and end 0, so two such arguments compare equal.
 */
package app.links;

import com.seldezo.platform.SortComparator;

final class LinkComparator extends SortComparator {
	@Override
	public int compare(Object x, Object y) {
		int start1 = 0;
		int end1 = 0;
		if ((x != null) && (x instanceof Link)) {
			Link y1 = (Link)x;
			start1 = y1.start;
			end1 = y1.end;
		}
		int start2 = 0;
		int end2 = 0;
		if ((y != null) && (y instanceof Link)) {
			Link y2 = (Link)y;
			start2 = y2.start;
			end2 = y2.end;
		}
		if (start1 == start2) {
			if (end1 == end2) {
				return 0;
			}
			return (end1 >= end2) ? 1 : -1;
		}
		return (start1 >= start2) ? 1 : -1;
	}
}
