/*
 * Compares SortKeys by text and also accepts a bare String on either side, so a name can be
 * matched against stored keys. Other types count as null, which compareNullSafe then handles.
 */
package app.roster.sort;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class TitleComparator extends SortComparator {

	@Override
	public int compare(Object object1, Object object2) {
		String s1 = null;
		if (object1 != null) {
			if (object1 instanceof String)
				s1 = (String)object1;
			else if (object1 instanceof SortKey)
				s1 = ((SortKey)object1).text;
		}
		String s2 = null;
		if (object2 != null) {
			if (object2 instanceof String)
				s2 = (String)object2;
			else if (object2 instanceof SortKey)
				s2 = ((SortKey)object2).text;
		}
		return StringUtils.compareNullSafe(s1, s2);
	}

}
