/*
 * Finds URLs, e-mail addresses and phone numbers in a text, chosen by bits 1, 2 and 4 of types,
 * and wraps each match in a Link. The matches are sorted with LinkComparator and then thinned so
 * that no two remaining links overlap.
 */
package app.links;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class LinkFinder {
	private static LinkPatterns patterns;
	private static SortComparator comparator;

	public static List find(String text, int types) {
		if (Strings.isEmpty(text)) {
			// Null is also returned when nothing matched, because the list is only created on the
			// first match.
			return null;
		}
		List result = null;
		if (patterns == null) {
			patterns = new LinkPatterns(null);
		}

		if ((types & 1) != 0) {
			Matcher m = patterns.urlPattern.matcher(text);
			while (m.find()) {
				if (result == null) {
					result = new ArrayList();
				}
				result.add(new Link(m.group(0), 1, m.start(), m.end()));
			}
		}

		if ((types & 2) != 0) {
			Matcher m = patterns.emailPattern.matcher(text);
			while (m.find()) {
				if (result == null) {
					result = new ArrayList();
				}
				result.add(new Link(m.group(0), 2, m.start(), m.end()));
			}		
		}

		if ((types & 4) != 0) {
			Matcher m = patterns.phonePattern.matcher(text);
			while (m.find()) {
				int len = m.end() - m.start();
				// Phone matches of four characters or fewer are not kept.
				if (len > 4) {
					if (result == null) {
						result = new ArrayList();
					}
					result.add(new Link(m.group(0), 4, m.start(), m.end()));
				}
			}		
		}

		if (result != null) {
			if (comparator == null) {
				comparator = new LinkComparator();
			}
			Collections.sort(result, comparator);
			int i = 0;
			// i does not advance after a removal, so the surviving link is compared with its next
			// neighbour. For example, with [0,10), [0,14) and [12,20), the first link is dropped
			// in favour of the longer one that starts at the same place. Then [12,20) is dropped
			// because it starts before 14.
			while (i < result.size() - 1) {
				Link a = (Link)result.get(i);
				Link b = (Link)result.get(i + 1);
				if (a.start == b.start) {
					if (a.end <= b.end) {
						result.remove(i);
					} else {
						result.remove(i + 1);
					}
					continue;
				}
				if (a.end > b.start) {
					result.remove(i + 1);
					continue;
				}
				++i;
			}
		}
		return result;
	}
}
