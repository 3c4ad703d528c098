/*
 * Sort comparator over Strings and BleServiceInfo names, ignoring case. It treats a name as equal
 * to any longer name that begins with it.
 */
package com.seldezo.platform;

import app.collections.StringUtils;

final class LengthAwareComparator extends SortComparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		// Null items, null names and objects of any other type are read as "".
		String name1 = "";
		String name2 = "";
		if (o1 != null)
		{
			if (o1 instanceof String)
			{
				name1 = (String)o1;
			}
			else if (o1 instanceof BleServiceInfo)
			{
				BleServiceInfo item = (BleServiceInfo)o1;
				String name = item.getName();
				name1 = (name == null) ? "" : name;
			}
		}
		if (o2 != null)
		{
			if (o2 instanceof String)
			{
				name2 = (String)o2;
			}
			else if (o2 instanceof BleServiceInfo)
			{
				BleServiceInfo item = (BleServiceInfo)o2;
				String name = item.getName();
				name2 = (name == null) ? "" : name;
			}
		}
		// The longer name, or name1 on a tie, is tested for starting with the shorter. For
		// example, "Headset" and "headset pro" return 0. "Alpha" and "Beta" fall through to plain
		// case-insensitive ordering.
		boolean flag = name1.length() >= name2.length();
		if (StringUtils.startsWithIgnoreCase((flag) ? name1 : name2, (flag) ? name2 : name1))
		{
			return 0;
		}
		return StringUtils.compareIgnoreCase(name1, name2);
	}
}
