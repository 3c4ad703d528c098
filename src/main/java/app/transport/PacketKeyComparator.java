package app.transport;

import com.seldezo.platform.SortComparator;

final class PacketKeyComparator extends SortComparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		String key1 = null;
		if (o1 != null)
		{
			if (o1 instanceof PendingItem)
				key1 = ((PendingItem)o1).key;
			else if (o1 instanceof String)
				key1 = (String)o1;
		}

		String key2 = null;
		if (o2 != null)
		{
			if (o2 instanceof PendingItem)
				key2 = ((PendingItem)o2).key;
			else if (o2 instanceof String)
				key2 = (String)o2;
		}

		// The reference check covers the case where both are null. A null key sorts before any
		// non-null key, and non-null keys compare case-sensitively.
		if (key1 == key2)
			return 0;

		if ((null != key1) && (null != key2))
			return key1.compareTo(key2);

		return (null == key1 ? -1 : 1);
	}
}
