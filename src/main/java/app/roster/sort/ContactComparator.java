/*
 * Orders contacts and plain strings by title in three tiers: contacts whose non-empty title equals
 * their number go last, titles that start with a non-letter go first, and the rest fall to a
 * locale collator. Null values and types other than ContactGroup or String compare as an empty
 * title.
 */
package app.roster.sort;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import java.text.Collator;

final class ContactComparator extends SortComparator {
	
	@Override
	public int compare(Object object1, Object object2) {
		String s1;
		boolean b1;
		if (object1 != null) {
			if (object1 instanceof ContactGroup) {
				ContactGroup c = (ContactGroup)object1;
				s1 = c.getTitle();
				b1 = Strings.nullIfEmpty((CharSequence) s1) != null && Strings.nullIfEmpty((CharSequence) s1).equals(c.getNumber());
			}
			else {
				s1 = (object1 instanceof String) ? (String)object1 : null;
				b1 = false;
			}
		}
		else {
			s1 = null;
			b1 = false;
		}
		
		String s2;
		boolean b2;
		if (object2 != null) {
			if (object2 instanceof ContactGroup) {
				ContactGroup c = (ContactGroup)object2;
				s2 = c.getTitle();
				b2 = Strings.nullIfEmpty((CharSequence) s2) != null && Strings.nullIfEmpty((CharSequence) s2).equals(c.getNumber());
			}
			else {
				s2 = (object2 instanceof String) ? (String)object2 : null;
				b2 = false;
			}
		}
		else {
			s2 = null;
			b2 = false;
		}
		
		if (s1 == null)
			s1 = "";
		if (s2 == null)
			s2 = "";
		
		// contacts titled by their number go last
		if (b1 && !b2)
			return 1;
		if (!b1 && b2)
			return -1;
		
		// An empty title does not count as symbolic, so it sorts with the titles that start with a
		// letter.
		boolean s1sym = !b1 && !s1.isEmpty() && !Character.isLetter(s1.charAt(0));
		boolean s2sym = !b2 && !s2.isEmpty() && !Character.isLetter(s2.charAt(0));
		
		// symbolic titles go first
		if (s1sym && !s2sym)
			return -1;
		if (!s1sym && s2sym)
			return 1;
		
		Collator col = Collator.getInstance();
		// Primary strength ignores case and accent differences, so "Émile" and "emile" compare as
		// 0.
		col.setStrength(Collator.PRIMARY);
		
		s1 = Strings.upperCase(s1);
		if (s1 == null)
			s1 = "";
		s2 = Strings.upperCase(s2);
		if (s2 == null)
			s2 = "";
		
		return col.compare(s1, s2);
	}

}
