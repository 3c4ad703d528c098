package app.transport;

import app.collections.ItemList;
import com.seldezo.platform.ObjectList;
import app.collections.StringUtils;
import app.util.BufferPool;
import com.seldezo.client.core.AppLog;

import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.TransportProxy;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

class MessageBatch extends PendingItem
{
	/**
	 * True when nothing needs sending. False once a send has happened with no receivers. Otherwise
	 * true only when all rounds are done and more than 2000 ms have passed since nextSendAt.
	 */
	public boolean canSend()
	{
		if (!needsSend)
			return true;
		else if ((noReceivers)
			&& (sentOnce))
			return false;
		else if (sendCount >= sendsNeeded)
			return (TimeUtils.getElapsedMillis() > nextSendAt + 2000L);
		else
			return false;
	}

	/**
	 * Notifies the listener, only the first time it is called.
	 */

	public void finish()
	{
		if (!finished)
		{
			finished = true;
			ConnectionListener x = super.listener;
			if (null != x)
				x.onConnect();
		}
	}

	public void sendChunk()
	{
		if ((!needsSend) ||
			(sendCount >= sendsNeeded))
			return;
		else
		{
			// Sends at most one round per call, and only once nextSendAt has been reached.
			long now = TimeUtils.getElapsedMillis();
			if (nextSendAt <= now)
			{
				byte[] d = data;
				if (null != d)
				{
					if (null != connection)
					{
						byte[] h = header;
						if (null != h)
						{
							// The header replaces the first dataOffset bytes of data. For example,
							// a 40-byte header with 100 bytes of data and offset 3 gives a
							// 137-byte packet.
							int headerLength = 0;
							int l = 0;
							headerLength = header.length;
							l = headerLength;
							l += (d.length - dataOffset);
							byte[] packet = BufferPool.obtain(l);
							System.arraycopy(header, 0, packet, 0, header.length);
							System.arraycopy(data, dataOffset, packet, header.length, data.length - dataOffset);
							// With &=, one failed write stops all later rounds, and canSend then
							// returns true.
							needsSend &= connection.write(packet, 0, packet.length);
						}
						else if (null == transports)
							needsSend &= connection.write(d, 0, d.length);
					}

					if (null != transports)
						for (int i = 0; i < transports.size(); i++)
						{
							final DatagramTransport t = (DatagramTransport)transports.get(i);
							if (null != t)
								t.writeFrame(data, 0, data.length);
						}

					// With no receivers, the listener is notified after the first round.
					if (noReceivers)
						finish();
				}
				// Counted even when data is null, so rounds still advance.
				sentOnce = true;

				sendCount++;
				// No new time is set after the last round, so canSend measures from the previous
				// schedule.
				if (sendCount < sendsNeeded)
					nextSendAt = SystemClock.elapsedRealtime() + 2000L;
			}
		}
	}

	public void setup(int setting, byte[] message, ServerAddress[] addresses, Connection c, DatagramTransport t, boolean includeTransport, boolean includeConnection)
	{
		// A timeout below 1 ms becomes 10000. There is one round per 2000 ms, with a minimum of
		// one: 10000 gives 5 rounds, 5000 gives 2, and 1500 gives 1.
		int timeout = setting;
		if (timeout < 1)
			timeout = 10000;
		sendsNeeded = (timeout < 2000 ? 1 : timeout / 2000);

		// The first round is due immediately.
		nextSendAt = TimeUtils.getElapsedMillis();

		ItemList list = null;

		noReceivers = ((addresses == null) || (addresses.length == 0));
		if ((message != null)
			&& (message.length > 0))
		{
			data = message;
			connection = c;
			if (addresses != null)
			{
				for (int i = 0; i < addresses.length; i++)
				{
					ServerAddress address = addresses[i];
					if (null != address)
					{
						if ((null != t)
							&& includeTransport)
						{
							// Each address gets its own proxy around the same transport.
							DatagramTransport x = new TransportProxy(t);
							x.setAddress(address);
							if (null == transports)
								transports = new com.seldezo.platform.ObjectList();
							transports.add(x);
						}

						if (includeConnection)
						{
							// Only addresses with priority above 10 go into the header, kept
							// sorted by the default ServerAddress comparator.
							if (addresses[i].getPriority() > 10)
							{
								if (null == list)
									list = new com.seldezo.platform.ObjectList();

								BufferPool.insertSorted(
									ServerAddress.getDefaultComparator(),
									list,
									addresses[i]);
							}
						}
					}
				}

				if (null != list)
				{
					// The header lists the chosen addresses, comma-separated, on a single to:
					// line.
					StringBuilder sb = AppLog.beginField("LT\n", "to", ":");
					for (int i = 0; i < list.size(); i++)
					{
						if (i > 0)
							sb.append(",");
						sb.append(((ServerAddress)list.get(i)).describe(true));
					}
					sb.append("\n");

					// If the charset is unsupported, no header is set and dataOffset stays 0.
					try
					{
						byte[] buffer = sb.toString().getBytes(StringUtils.charsetName);
						header = buffer;
						dataOffset = 3; // the first 3 bytes of the data are not sent after this header
					}
					catch (UnsupportedEncodingException ignored)
					{
					}
				}
			}
		}

		if ((null != transports)
			|| (null != c))
			needsSend = true;

		// When addresses are given but none are usable by either path, nothing is sent, even if a
		// connection exists.
		if ((null != addresses)
			&& (addresses.length > 0))
			if ((null == transports)
				&& (null == list))
				needsSend = false;
	}

	/**
	 * Constructor
	 */

	public MessageBatch(ConnectionListener x, String k, String d)
	{
		super(x, k, d);
	}

	private boolean finished;

	private boolean noReceivers;

	private Connection connection = null;

	private ObjectList transports = null;

	private byte[] data = null;
	private int dataOffset = 0;

	private byte[] header = null;
	private boolean needsSend = false;
	private boolean sentOnce = false;
	private long nextSendAt = 0;
	private int sendCount = 0;
	private int sendsNeeded = 0;
}
