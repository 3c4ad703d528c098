/*
 * Pairs an entry text with a time and hands out cached title and time comparators for ordering
 * lists of these keys. toString returns the text, so joined lists print names.
 */
package app.roster.sort;

import com.seldezo.platform.SortComparator;

class SortKey {
	
	private static SortComparator titleSorter;
	private static SortComparator timeSorter;

    String text;
	long time;
	  
	SortKey(String text, long time) {
		this.text = text;
		this.time = time;
	}
	  
	public static SortComparator titleComparator() {
		SortComparator c = titleSorter;
		if (c == null) {
			c = new TitleComparator();
			titleSorter = c;
		}
		return c;
	}
	  
	public static SortComparator timeComparator() {
		SortComparator c = timeSorter;
		if (c == null) {
			c = new TimeComparator();
			timeSorter = c;
		}
		return c;
	}

	@Override
	public String toString() {
		return text;		
	}

    public String getText() {
	  return text;
    }
}
