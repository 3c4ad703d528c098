package app.transport;

/**
 * A byte region tagged with a ServerAddress that getNumber returns.
 */
public class InboundChunk extends ByteBuffer
{
	public ServerAddress getNumber()
	{
		return number;
	}

	public InboundChunk(byte[] bytes, int start, int length, ServerAddress number)
	{
		super(bytes, start, length);
		this.number = number;
	}

	private ServerAddress number = null;
}
