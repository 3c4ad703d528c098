/*
 * Holds a name and a title for list display, and uses the name as its string form; getDefault
 * creates one NameComparator on its first call and returns that same instance afterwards.
 */
package com.seldezo.ui;

import com.seldezo.client.core.NamedItem;
import com.seldezo.platform.SortComparator;

class NamedEntry implements NamedItem
{
	public NamedEntry(String value, String title)
	{
		name = value;
		subtitle = title;
	}

	public static SortComparator getDefault()
	{
		if (cachedDefault == null)
			cachedDefault = new NameComparator();
		return cachedDefault;
	}

    @Override
    public String getTitle()
    {
        return subtitle;
    }

    @Override
    public String getName()
    {
        return name;
    }

	@Override
	public String toString()
	{
		return name;
	}

	private static SortComparator cachedDefault;

	private String name;
	private String subtitle;
}
