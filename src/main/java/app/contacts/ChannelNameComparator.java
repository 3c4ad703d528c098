package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class ChannelNameComparator extends SortComparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		// Channel2 objects and plain strings compare by name ignoring case, so a bare name can
		// search a Channel2 list. Nulls and other types count as empty.
		String s1 = "";
		String s2 = "";

		if (lhs != null) {
			if (lhs instanceof Channel2) {
				s1 = ((Channel2)lhs).getName();
				if (s1 == null)
					s1 = "";
			} else if (lhs instanceof String) {
				s1 = (String)lhs;
			}
		}
		
		if (rhs != null) {
			if (rhs instanceof Channel2) {
				s2 = ((Channel2)rhs).getName();
				if (s2 == null)
					s2 = "";
			} else if (rhs instanceof String) {
				s2 = (String)rhs;
			}
		}

		return StringUtils.compareIgnoreCase(s1, s2);
	}

}
