package app.sortkeys;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

/**
 * Orders Strings and SortableItems by secondary key, ignoring case. Null, other types and null
 * keys all compare as the empty string.
 */
final class SecondaryKeyComparator extends SortComparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		String key1 = ""; // Not null!
		if (o1 != null)
		{
			if (o1 instanceof String)
				key1 = (String)o1;
			else if (o1 instanceof SortableItem)
			{
				key1 = ((SortableItem)o1).getSecondaryKey();
				if (key1 == null)
					key1 = "";
			}
		}

		String key2 = "";
		if (o2 != null)
		{
			if (o2 instanceof String)
				key2 = (String)o2;
			else if (o2 instanceof SortableItem)
			{
				String k = ((SortableItem)o2).getSecondaryKey();
				if (k != null)
					key2 = k;
			}
		}

		return StringUtils.compareIgnoreCase(key1, key2);
	}
}
