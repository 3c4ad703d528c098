/*
 * Keeps PendingItem entries sorted by PendingComparator and finds or adds callbacks by key and
 * flag. The index is its own search probe: its key and ascending fields are set just before each
 * search, so every use of them runs under this object's lock.
 */
package app.picture.cache;

import app.collections.ItemList;
import app.util.BufferPool;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

public class PendingIndex
{
	private ItemList items;
	String key;
	boolean ascending;

	/**
	 * The result comes from PendingItem.getCallback, which adds a reference the caller must
	 * release. An empty key or a missing list gives null.
	 */
	public RefCounted find(String key, boolean preferred)
	{
		if (Strings.isEmpty(key))
			return null;
		synchronized (this)
		{
			if (items != null)
			{
				SortComparator c = PendingItem.getComparator();
				this.key = key;
				this.ascending = preferred;
				int index = BufferPool.search(c, items, this);
				if ((index >= 0) && (index < items.size()))
					return ((PendingItem)items.get(index)).getCallback();
			}
		}
		return null;
	}

	public void add(String key, boolean preferred, RefCounted callback)
	{
		if (Strings.isEmpty(key))
			return;
		if (callback == null)
			return;

		synchronized (this)
		{
			if (items == null)
				items = new ObjectList();
			if (items.empty())
			{
				// Вставляем первую запись
				items.add(new PendingItem(key, preferred, callback));
			}
			else
			{
				// Вставляем последующие записи
				SortComparator c = PendingItem.getComparator();
				this.key = key;
				this.ascending = preferred;
				int index = items.binarySearch(c, this);

				// The search result is used as the insertion slot. A negative or out-of-range
				// value, or an equal entry already at that slot, ends the call, and no PendingItem
				// is built, so the callback is not acquired.
				if ((index < 0) || (index > items.size()) || ((index < items.size()) && (c.compare(this, items.get(index)) == 0)))
				{
					// Дубль или недопустимый индекс
					return;
				}

				items.insertAt(new PendingItem(key, preferred, callback), index);
			}
		}
	}

	public void clear()
	{
		synchronized (this)
		{
			if (items != null)
			{
				// Each item drops its callback reference before the list is emptied.
				for (int i = 0; i < items.size(); i++)
					((PendingItem)items.get(i)).release();
				items.reset();
			}
		}
	}
}
