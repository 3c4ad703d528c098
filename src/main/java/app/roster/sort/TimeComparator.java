/*
 * Orders SortKeys newest first: times 300 and 100 give -1, so 300 sorts earlier. Anything that is
 * not a SortKey counts as time 0.
 */
package app.roster.sort;

import com.seldezo.platform.SortComparator;

final class TimeComparator extends SortComparator {

	@Override
	public int compare(Object object1, Object object2) {
		long time1 = 0;
		if (object1 != null && object1 instanceof SortKey) {
			time1 = ((SortKey)object1).time;
		}
		long time2 = 0;
		if (object2 != null && object2 instanceof SortKey) {
			time2 = ((SortKey)object2).time;
		}
		return (time1 < time2) ? 1 : ((time1 > time2) ? -1 : 0);
	}

}
