package app.transport;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

final class MessageKeyComparator extends SortComparator
{
	/**
	 * Null or non-ServerAddress values compare as host "" and port 0. Hosts compare
	 * case-insensitively first, then ports numerically.
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		String host1 = "";
		int port1 = 0;
		if ((null != o1) && (o1 instanceof ServerAddress))
		{
			ServerAddress r1 = (ServerAddress)o1;
			host1 = r1.host;
			port1 = r1.port;
		}

		String host2 = "";
		int port2 = 0;
		if ((null != o2) && (o2 instanceof ServerAddress))
		{
			ServerAddress r2 = (ServerAddress)o2;
			host2 = r2.host;
			port2 = r2.port;
		}

		int cmp1 = Strings.lowerCase(host1)
			.compareTo(
			Strings.lowerCase(host2));
		if (0 != cmp1)
			return cmp1;
		return Integer.compare(port1, port2);
	}
}
