package app.transport;

import com.seldezo.platform.TimeUtils;

class RouteEntry
{
	/**
	 * Returns true once more than 30 seconds have passed since creation.
	 */

	boolean isExpired()
	{
		long s = createdAt;
		// Measured on the same elapsed clock that set createdAt.
		s = TimeUtils.getElapsedMillis() - s;
		return (s > 30000);
	}

	/**
	 * Returns true if both name and supernode match, ignoring case.
	 * An empty stored value matches a null or empty argument.
	 */

	boolean matches(String name, String supernode)
	{
		if (((0 == first.length()) && ((null == name) || (name.length() <= 0)))
			|| (first.equalsIgnoreCase(name)))
		{
			return ((0 == second.length()) && ((null == supernode) || (supernode.length() <= 0)))
				|| (second.equalsIgnoreCase(supernode));
		}
		else
			return false;
	}

	/**
	 * Constructor
	 */

	public RouteEntry(String name, String supernode)
	{
		// Nulls are stored as empty strings, so matches can call methods on first and second
		// without null checks.
		name = (null == name ? "" : name);
		supernode = (null == supernode ? "" : supernode);
		this.first = name;
		this.second = supernode;
	}

	private long createdAt
		= TimeUtils.getElapsedMillis();

	private String first;

	private String second;
}
