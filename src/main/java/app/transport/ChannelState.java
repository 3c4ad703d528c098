package app.transport;

class ChannelState
{
	public boolean isFresh()
	{
		return fresh;
	}

	/**
	 * A chunk-built state parses its chunk into a route on the first call and reuses that route
	 * afterwards. A fresh state returns the route it was given.
	 */
	public ProtocolParser getRoute()
	{
		if (!fresh)
		{
			if (null == route)
			{
				route = new ProtocolParser();
				ByteBuffer buffer = this.chunk;
				if (buffer != null)
					route.feed(buffer.getBytes(), buffer.getOffset(), buffer.getLength());
			}
			if (!route.isError())
				route.isComplete();
		}
		return route;
	}

	public ServerAddress getLastRoute()
	{
		return lastRoute;
	}

	public byte[] getData()
	{
		ProtocolParser r = route;
		// Stays null for a chunk-built state until getRoute has run.
		return (r != null ? r.getBodyBytes() : null);
	}

	public void setTimestamp(ServerAddress note)
	{
		timestamp = note;
	}

	public ServerAddress getTimestamp()
	{
		return timestamp;
	}

	public ChannelState(InboundChunk chunk)
	{
		lastRoute = timestamp = chunk.getNumber();
		this.chunk = chunk;
		fresh = false;
	}

	/**
	 * Constructor
	 */

	public ChannelState(ProtocolParser r)
	{
		route = r;
		fresh = true;
	}

	private InboundChunk chunk = null;
	private ProtocolParser route = null;
	private ServerAddress timestamp = null;
	private ServerAddress lastRoute = null;
	private boolean fresh;
}
