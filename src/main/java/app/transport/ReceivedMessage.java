package app.transport;

/**
 * Holder with public fields. The chunks array is stored as passed.
 */
public class ReceivedMessage
{
	public byte[][] chunks;
	public boolean complete;
	public int count;
	public String id;

	public ReceivedMessage(boolean finished, byte[][] chunks, int size, String number)
	{
		this.complete = finished;
		this.chunks = chunks;
		this.count = size;
		this.id = number;
	}
}
