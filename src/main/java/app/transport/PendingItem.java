package app.transport;

import com.seldezo.platform.SortComparator;

public class PendingItem
{
	/**
	 * Constructor
	 */

	public PendingItem(ConnectionListener x, String k, String c)
	{
		listener = x;
		key = k;
		payload = c;
	}

	protected ConnectionListener listener;
	/**
	 * Shared by all instances. Orders items or bare String keys by key.
	 */
	protected static SortComparator comparator
		= new PacketKeyComparator();
	protected String key;
	protected String payload;
}
