/*
 * Orders contacts by label, and plain strings as given, after uppercasing, using ordinal compareTo
 * rather than a collator. Null values and other types count as empty, so they sort before any
 * non-empty label.
 */
package app.roster.sort;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

final class NameComparator extends SortComparator {

	@Override
	public int compare(Object object1, Object object2) {
		ContactGroup c1 = (object1 instanceof ContactGroup) ? (ContactGroup)object1 : null;
		String s1 = (c1 != null) ? c1.label : ((object1 instanceof String) ? (String)object1 : null);
		ContactGroup c2 = (object2 instanceof ContactGroup) ? (ContactGroup)object2 : null;
		String s2 = (c2 != null) ? c2.label : ((object2 instanceof String) ? (String)object2 : null);
		s1 = Strings.upperCase(s1);
		if (s1 == null)
			s1 = "";
		s2 = Strings.upperCase(s2);
		if (s2 == null)
			s2 = "";
		return s1.compareTo(s2);
	}

}
