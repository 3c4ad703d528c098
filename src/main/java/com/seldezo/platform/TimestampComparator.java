/*
 * Orders TimedOwnerRef entries and LongValue objects by their time values, so both kinds can be
 * sorted together; null or any other object counts as time 0.
 */
package com.seldezo.platform;

import app.collections.LongValue;

final class TimestampComparator extends SortComparator {
	@Override
	public int compare(Object o1, Object o2) {
		long time1 = 0;
		if (o1 != null) {
			if (o1 instanceof TimedOwnerRef)
				time1 = (((TimedOwnerRef) o1).time);
			else if (o1 instanceof LongValue)
				time1 = ((LongValue) o1).getValue();
		}

		long time2 = 0;
		if (o2 != null) {
			if (o2 instanceof TimedOwnerRef) {
				time2 = (((TimedOwnerRef) o2).time);
			} else if (o2 instanceof LongValue) {
				time2 = ((LongValue) o2).getValue();
			}
		}
		return Long.compare(time1, time2);
	}
}
