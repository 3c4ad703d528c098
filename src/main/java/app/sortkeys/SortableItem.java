package app.sortkeys;

import com.seldezo.platform.SortComparator;

public abstract class SortableItem
{
	private static SortComparator primaryCache = null;
	private static SortComparator secondaryCache  = null;

	protected SortableItem()
	{
	}

	/**
	 * Creates the shared comparator on first use without locking, so racing threads may each
	 * create one. The comparators hold no fields, so every instance gives the same order.
	 */
	public static SortComparator primaryComparator()
	{
		SortComparator r = primaryCache;
		if (r == null)
		{
			r = new PrimaryKeyComparator();
			primaryCache = r;
		}
		return r;
	}

	/** The order of a device list: the primary key, ignoring case. */
	public static SortComparator getComparator()
	{
		return primaryComparator();
	}

	public static SortComparator secondaryComparator()
	{
		SortComparator r = secondaryCache;
		if (r == null)
		{
			r = new SecondaryKeyComparator();
			secondaryCache = r;
		}
		return r;
	}

	/**
	 * Returns TRUE if the two items have the same PRIMARY key.
	 */

	public boolean sameKeyAs(SortableItem item2)
	{
		// Keys that differ only in case count as the same. A null item2 or a null key compares as
		// the empty string.
		SortComparator comparator = primaryComparator();
		return (0 == comparator.compare(this, item2));
	}

	/**
	 * getPrimaryKey() specifies the PRIMARY sort key
	 * @return a String or null
	 */

	public abstract String getPrimaryKey();

	/**
	 * getSecondaryKey() specifies the SECONDARY sort
	 * key. Used with SecondaryKeyComparator
	 * @return a String or null
	 */

	public abstract String getSecondaryKey();

	/**
	 * Default hooks report no duration, not enabled and not selected. The callbacks below do
	 * nothing until a subclass overrides them.
	 */
	public long getDuration()
	{
		return 0;
	}

	public boolean isEnabled()
	{
		return false;
	}

	public boolean isSelected()
	{
		return false;
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void onSelect()
	{
	}

	public void onDeselect()
	{
	}

	public void onUpdate()
	{
	}

	public void onAttach()
	{
	}

	public void onDetach()
	{
	}

	public void onRefresh()
	{
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public void onReset()
	{
	}
}
