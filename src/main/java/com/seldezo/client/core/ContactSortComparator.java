/*
 * Orders cache entries by a chain of keys, each consulted only when all earlier ones tie: entry
 * id, display name of the entry's channel user, that user's crosslink id, role tag, then either
 * size and tag or tag and time. Strings are compared through StringUtils.compareNullSafe. An
 * argument that is null or not a CacheEntry counts as an entry whose fields are all null or zero.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.contacts.ChannelUser;
import app.contacts.ContactInfo;
import com.seldezo.platform.SortComparator;

final class ContactSortComparator extends SortComparator {
	@Override
	public int compare(Object o1, Object o2) {
		long ts1 = 0;
		long ts2 = 0;
		long placeIndex1 = 0;
		long placeIndex2 = 0;
		int ttl1 = 0;
		int ttl2 = 0;
		ChannelUser cu1 = null;
		ChannelUser cu2 = null;
		String channelId1 = null;
		String channelId2 = null;
		String scope1 = null;
		String scope2 = null;

		if ((o1 != null) && (o1 instanceof CacheEntry)) {
			CacheEntry entry = (CacheEntry)o1;
			ts1 = entry.time;
			channelId1 = entry.id;
			cu1 = entry.value;
			scope1 = entry.tag;
			placeIndex1 = entry.size;
			ttl1 = entry.ttl;
		}

		if ((o2 != null) && (o2 instanceof CacheEntry)) {
			CacheEntry entry = (CacheEntry)o2;
			ts2 = entry.time;
			channelId2 = entry.id;
			cu2 = entry.value;
			scope2 = entry.tag;
			placeIndex2 = entry.size;
			ttl2 = entry.ttl;
		}

		int channelCompare = StringUtils.compareNullSafe(channelId1, channelId2);
		if (channelCompare != 0) {
			return channelCompare;
		}

		int nameCompare = StringUtils.compareNullSafe((cu1 != null ? cu1.getDisplayName() : null), (cu2 != null ? cu2.getDisplayName() : null));
		if (nameCompare != 0) {
			return nameCompare;
		}

		ContactInfo cl1a = cu1 != null ? cu1.getCrosslink() : null;
		ContactInfo cl2a = cu2 != null ? cu2.getCrosslink() : null;
		int linkCompare = StringUtils.compareNullSafe((cl1a != null ? cl1a.getId() : null), (cl2a != null ? cl2a.getId() : null));
		if (linkCompare != 0) {
			return linkCompare;
		}

		String role1 = cu1 != null ? cu1.getRoleTag() : null;
		String role2 = cu2 != null ? cu2.getRoleTag() : null;
		int roleCompare = StringUtils.compareNullSafe(role1, role2);
		if (roleCompare != 0) {
			return roleCompare;
		}

		// Size ranks entries only when both sizes are positive; if either is zero or less,
		// ordering falls through to tag and then time.
		if ((placeIndex1 > 0) && (placeIndex2 > 0)) {
			if (placeIndex1 != placeIndex2) {
				return (placeIndex1 < placeIndex2) ? -1 : 1;
			}
			if (scope1 == null) {
				scope1 = "";
			}
			if (scope2 == null) {
				scope2 = "";
			}
			return scope1.compareTo(scope2);
		}

		if (scope1 == null) {
			scope1 = "";
		}
		if (scope2 == null) {
			scope2 = "";
		}
		if (!scope1.equals(scope2)) {
			return scope1.compareTo(scope2);
		}

		// Times within the larger ttl of each other count as equal: time 1000 against 1300 with
		// ttl 500 and 200 gives delta -300, inside plus or minus 500, so the result is 0.
		long delta = ts1 - ts2;
		int ttl = Math.max(ttl1, ttl2);
		return (delta < -ttl) ? -1 : ((delta > ttl) ? 1 : 0);
	}
}
