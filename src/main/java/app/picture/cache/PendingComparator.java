/*
 * Orders PendingIndex probes and PendingItem entries by one key, so either kind can be searched
 * against a list of the other. Entries whose flag (ascending or preferred) is false come first,
 * then entries are ordered by key, with null keys treated as empty. For example, (false, "b")
 * against (true, "a") gives -1. Null or any other object counts as unflagged with an empty key.
 */
package app.picture.cache;

import com.seldezo.platform.SortComparator;

final class PendingComparator extends SortComparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		String key1 = null;
		boolean enabled1 = false;
		if (obj1 != null)
		{
			if (obj1 instanceof PendingIndex)
			{
				PendingIndex i = (PendingIndex)obj1;
				key1 = i.key;
				enabled1 = i.ascending;
			}
			else if (obj1 instanceof PendingItem)
			{
				PendingItem i = (PendingItem)obj1;
				key1 = i.key;
				enabled1 = i.preferred;
			}
		}

		String key2 = null;
		boolean enabled2 = false;
		if (obj2 != null)
		{
			if (obj2 instanceof PendingIndex)
			{
				PendingIndex i = (PendingIndex)obj2;
				key2 = i.key;
				enabled2 = i.ascending;
			}
			else if (obj2 instanceof PendingItem)
			{
				PendingItem i = (PendingItem)obj2;
				key2 = i.key;
				enabled2 = i.preferred;
			}
		}

		// Сначала записи без флага, затем с флагом, внутри — по ключу
		return (enabled1 != enabled2) ? (enabled2 ? -1 : 1) : (key1 == null ? "" : key1).compareTo(key2 == null ? "" : key2);
	}
}
