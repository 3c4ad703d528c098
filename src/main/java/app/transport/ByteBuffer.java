package app.transport;

/**
 * A view of length bytes from offset. The array is stored as passed, not copied.
 */
public class ByteBuffer
{
	public byte[] getBytes()
	{
		return bytes;
	}

	public int getLength()
	{
		return length;
	}

	public int getOffset()
	{
		return offset;
	}

	ByteBuffer(byte[] bytes, int start, int length)
	{
		this.bytes = bytes;
		this.offset = start;
		this.length = length;
	}

	private byte[] bytes = null;
	private int offset = 0;
	private int length = 0;
}
