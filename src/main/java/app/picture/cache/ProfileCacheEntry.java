/*
 * Holds one cached profile together with its key (kind, name, group), its timing values and the
 * listeners waiting for its load. Listeners are kept as WeakReference pairs: a single pair at
 * first, then an ObjectList once a second arrives. takeCallbacks detaches them under the entry's
 * lock, so each registration is delivered once.
 */
package app.picture.cache;

import app.collections.ItemList;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ProfileCacheEntry
{
	public final static SortComparator byTime = new ItemOrderComparator();
	/**
	 * Lets entries be searched with IndexedLabel, Contact or ContactItem keys as well as other
	 * entries.
	 */
	public final static SortComparator byKey = new CacheKeyComparator();

	public ProfileCacheEntry(String name, String group, int kind)
	{
		this.name = name;
		this.group = group;
		this.kind = kind;
	}

	public long accessedAt;
	public long loadedAt;
	public Contact profile;
	public final String name;
	public final String group;
	public final int kind;
	public Object callbacks;
	public boolean notify;

	public synchronized Object takeCallbacks()
	{
		Object result = callbacks;
		callbacks = null;
		return result;
	}

	public synchronized void addCallback(ContactCacheListener listener, Object wantedBy)
	{
		if (listener == null)
			return;

		Object item = new WeakReference[] { new WeakReference(listener), (wantedBy == null) ? null : new WeakReference(wantedBy) };
		if (callbacks == null)
			callbacks = item;
		else if (callbacks instanceof ItemList)
			((ItemList)callbacks).add(item);
		else
		{
			ArrayList items = new ObjectList();
			items.add(callbacks);
			items.add(item);
			callbacks = items;
		}
	}
}
