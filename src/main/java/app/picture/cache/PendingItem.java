/*
 * Pairs a key and preferred flag with a reference-counted callback. The item holds one reference
 * from construction until release, which drops it once and clears the key.
 */
package app.picture.cache;

import com.seldezo.platform.SortComparator;

class PendingItem
{
	private static SortComparator comparator;

	static SortComparator getComparator()
	{
		SortComparator c = comparator;
		if (c == null)
		{
			c = new PendingComparator();
			comparator = c;
		}
		return c;
	}

	PendingItem(String key, boolean preferred, RefCounted callback)
	{
		this.key = key;
		this.preferred = preferred;
		this.callback = callback;
		if (callback != null)
			callback.acquire();
	}

	String key;
	boolean preferred;
	private RefCounted callback;

	// Для полученных объектов требуется вызов release
	RefCounted getCallback()
	{
		// Each non-null return takes one more reference, on top of the one the item holds.
		if (this.callback != null)
		{
			this.callback.acquire();
			return this.callback;
		}
		return null;
	}

	void release()
	{
		if (this.callback != null)
		{
			this.callback.release();
			this.callback = null;
		}
		this.key = null;
	}
}
