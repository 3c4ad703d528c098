package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class ChannelNameComparator extends SortComparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		// ChannelInviteEvent objects and plain strings compare by name ignoring case, so a bare name can
		// search a ChannelInviteEvent list. Nulls and other types count as empty.
		String s1 = "";
		String s2 = "";

		if (lhs != null) {
			if (lhs instanceof ChannelInviteEvent) {
				s1 = ((ChannelInviteEvent)lhs).getName();
				if (s1 == null)
					s1 = "";
			} else if (lhs instanceof String) {
				s1 = (String)lhs;
			}
		}
		
		if (rhs != null) {
			if (rhs instanceof ChannelInviteEvent) {
				s2 = ((ChannelInviteEvent)rhs).getName();
				if (s2 == null)
					s2 = "";
			} else if (rhs instanceof String) {
				s2 = (String)rhs;
			}
		}

		return StringUtils.compareIgnoreCase(s1, s2);
	}

}
