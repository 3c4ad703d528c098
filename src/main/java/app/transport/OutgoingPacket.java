package app.transport;

import app.collections.StringUtils;
import app.util.BufferPool;

public class OutgoingPacket
{
	public void setConnection(Connection v)
	{
		connection = v;
	}

	public int getPacketId()
	{
		return packetId;
	}

	public boolean hasNoSink()
	{
		return (transport == null);
	}

	public ServerAddress getTarget()
	{
		return target;
	}

	public void setPacketId(int value)
	{
		packetId = value;
	}

	/**
	 * Null or empty input sends nothing and leaves packetId unchanged.
	 */
	public void send(byte[] bytes)
	{
		if ((bytes == null)
			|| (bytes.length <= 0))
			return;

		// Text framing over the Connection is used only when no DatagramTransport was given.
		if ((null == transport))
		{
			Connection c = this.connection;
			if (null != c)
			{
				String n = this.toName;
				int m = this.messageId;
				int p = this.packetId;
				int d = this.duration;
				int l = bytes.length;

				byte[] header = null;
				// For example, mid 7, pid 0, dur 1200 and 320 bytes give
				// "...mid:7\npid:0\ndur:1200\ncl:320\n\n", followed directly by the payload.
				if (null != n)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("LT\nto:");
					sb.append(n);
					sb.append("\n");
					sb.append("ct:a");
					sb.append("\n");
					sb.append("mid:");
					sb.append(m);
					sb.append("\n");
					sb.append("pid:");
					sb.append(p);
					sb.append("\n");
					sb.append("dur:");
					sb.append(d);
					sb.append("\n");
					sb.append("cl:");
					sb.append(l);
					sb.append("\n");
					sb.append("\n");

					header = StringUtils.toUtf8Bytes(sb.toString());
				}

				if (header != null)
				{
					byte[] packet = BufferPool.obtain(header.length + bytes.length);
					System.arraycopy(header, 0, packet, 0, header.length);
					System.arraycopy(bytes, 0, packet, header.length, bytes.length);
					c.write(packet, 0, packet.length);
				}
			}
		}
		else
		{
			int m = this.messageId;
			int p = this.packetId;
			int l = bytes.length;
			// Eight little-endian bytes: low 16 bits of length, all 32 bits of messageId, then low
			// 16 bits of packetId. For example, 300 bytes gives 0x2C, 0x01.
			byte[] header = new byte[8];
			header[0] = (byte)((l) & 0xFF);
			header[1] = (byte)((l & 0xFF00) >> 8);
			header[2] = (byte)((m) & 0xFF);
			header[3] = (byte)((m & 0xFF00) >> 8);
			header[4] = (byte)((m & 0xFF0000) >> 16);
			header[5] = (byte)((m & 0xFF000000) >> 24);
			header[6] = (byte)((p) & 0xFF);
			header[7] = (byte)((p & 0xFF00) >> 8);


			byte[] packet = BufferPool.obtain(bytes.length + header.length);
			System.arraycopy(header, 0, packet, 0, header.length);
			System.arraycopy(bytes, 0, packet, header.length, bytes.length);
			transport.writeFrame(packet, 0, packet.length);
		}

		// Incremented for every non-empty call, even when no connection was set and nothing was
		// written.
		packetId++;
	}

	/**
	 * Constructor
	 */

	public OutgoingPacket(ServerAddress t, int m, int d, Connection c, DatagramTransport x)
	{
		// A null target leaves target null and keeps toName as the empty string.
		if (null != t)
		{
			target = t;
			toName = t.describe(true);
		}

		messageId = m;
		duration = d;
		connection = c;
		transport = x;
	}

	private int packetId;
	private ServerAddress target;
	private String toName = "";
	private int messageId;
	private int duration;
	private Connection connection;
	private DatagramTransport transport;
}
