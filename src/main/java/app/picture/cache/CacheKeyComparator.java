package app.picture.cache;

import app.contacts.ContactItem;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

/**
 * Gives ProfileCacheEntry, ContactItem, Contact and IndexedLabel one key: kind, then lower-cased name.
 * Any of them can then probe a list sorted by another. Null or other objects get kind -1 and name
 * "", so they sort first.
 */
final class CacheKeyComparator extends SortComparator
{
	@Override
	public int compare(Object entry1, Object entry2)
	{
		int type1 = -1;
		String name1 = "";
		if (entry1 != null)
		{
			if (entry1 instanceof ProfileCacheEntry)
			{
				// ProfileCacheEntry
				ProfileCacheEntry e1 = (ProfileCacheEntry)entry1;
				type1 = e1.kind;
				name1 = e1.name;
				if (name1 == null)
				{
					name1 = "";
				}
			}
			else if (entry1 instanceof ContactItem)
			{
				// ContactItem
				ContactItem c = (ContactItem)entry1;
				// Any nonzero type maps to 1, the channel kind used by ProfileCacheEntry.
				type1 = (c.getType() != 0) ? 1 : 0;
				name1 = c.getRawName();
				if (name1 == null)
				{
					name1 = "";
				}
			}
			else if (entry1 instanceof Contact)
			{
				// Контакт
				type1 = (entry1 instanceof UserRecord) ? 0 : ((entry1 instanceof ChannelInfo) ? 1 : -1);
				name1 = ((Contact)entry1).name;
				if (name1 == null)
				{
					name1 = "";
				}
			}
			else if (entry1 instanceof IndexedLabel)
			{
				IndexedLabel i = (IndexedLabel)entry1;
				type1 = i.index;
				name1 = i.label;
			}
		}

		int type2 = -1;
		String name2 = "";
		if (entry2 != null)
		{
			if (entry2 instanceof ProfileCacheEntry)
			{
				// ProfileCacheEntry
				ProfileCacheEntry e2 = (ProfileCacheEntry)entry2;
				type2 = e2.kind;
				if (e2.name != null)
				{
					name2 = e2.name;
				}
			}
			else if (entry2 instanceof ContactItem)
			{
				// ContactItem
				ContactItem c = (ContactItem)entry2;
				type2 = (c.getType() != 0) ? 1 : 0;
				if (c.getRawName() != null)
				{
					name2 = c.getRawName();
				}
			}
			else if (entry2 instanceof Contact)
			{
				// Контакт
				type2 = (entry2 instanceof UserRecord) ? 0 : ((entry2 instanceof ChannelInfo) ? 1 : -1);
				if (((Contact)entry2).name != null)
				{
					name2 = ((Contact)entry2).name;
				}
			}
			else if (entry2 instanceof IndexedLabel)
			{
				IndexedLabel i = (IndexedLabel)entry2;
				type2 = i.index;
				name2 = i.label;
			}
		}

		if (type1 != type2)
		{
			// Сначала пользователи, затем каналы
			return (type1 < type2) ? -1 : 1;
		}
		// Names that differ only in case compare equal.
		return Strings.lowerCase(name1).compareTo(Strings.lowerCase(name2));
	}
}
