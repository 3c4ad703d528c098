/*
 * Orders ChannelUser objects and plain strings by their upper-cased names, so one comparator both
 * sorts user lists and finds entries by a bare name. Nulls, other types and null names compare as
 * empty strings.
 */
package app.contacts;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

final class UserNameComparator extends SortComparator {	
	@Override
	public int compare(Object lhs, Object rhs) {		
		String s1 = "";
		String s2 = "";
		
		if (lhs != null) {
			if (lhs instanceof ChannelUser)
				s1 = ((ChannelUser)lhs).name;
			else if (lhs instanceof String)
				s1 = (String)lhs;
			if (s1 == null)
				s1 = "";
		}
		
		if (rhs != null) {
			if (rhs instanceof ChannelUser)
				s2 = ((ChannelUser)rhs).name;
			else if (rhs instanceof String)
				s2 = (String)rhs;
			if (s2 == null)
				s2 = "";
		}

		return MediaUtils.upperCase(s1).compareTo(MediaUtils.upperCase(s2));
	}	
}
