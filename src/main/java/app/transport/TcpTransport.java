package app.transport;

import android.os.SystemClock;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.TcpConnection;
import com.seldezo.platform.TimeUtils;

public class TcpTransport extends BaseTransport
{

	@Override
	public String getRemoteName()
	{
		return null;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public int connect(ServerAddress target)
	{
		// Returns 2 with no target and no preset, 3 if a connection is already held, 4 if connect
		// fails, and 0 otherwise.
		if ((null == target)
			&& (null == presetConnection))
			return 2;

		TcpConnection c;
		synchronized (this)
		{
			if (null != connection)
				return 3;

			// The preset connection is adopted without calling connect on it.
			if (null != presetConnection)
			{
				connection = presetConnection;
				return 0;
			}

			// The connection is stored inside the lock before connecting, so a concurrent connect
			// sees it and returns 3.
			c = new TcpConnection();
			connection = c;
			address = target;
		}

		readDone = false;
		// On failure the connection stays stored, so later connect calls return 3 until disconnect
		// clears it. readDone records whether the failure was an SSL failure.
		if (!c.connect(target))
		{
			readDone = c.isSslFailed();
			statusText = c.getErrorMessage();
			return 4;
		}
		else
			return 0;
	}

	@Override
	public int sendPacket(ProtocolParser route)
	{
		if (null == route)
			return -1;

		Connection c;
		synchronized (this)
		{
			// Only one read runs at a time. An overlapping call returns 2 without touching state.
			if ((null == connection) || sending)
				return 2;

			c = connection;
			receiveState = 1;
			sending = true;
			reading = true;
			receiveStart = TimeUtils.getElapsedMillis();
		}

		int state = 1;
		int sum = 0;
		// Reads at most 1024 bytes per pass with a 100 ms read timeout, until the parser
		// completes, errors, or the timeout field elapses.
		while (state == 1)
		{
			int remaining = route.getBytesRemaining();
			if (0 == remaining)
			{
				state = 0;
				break;
			}
			else if (remaining < 0)
			{
				state = 3;
				break;
			}
			else
			{
				int n = Math.min(remaining, 1024);
				c.setTimeout(100);
				n = c.read(buffer, 0, n);
				// End of stream after some bytes counts as done (0). End of stream before any
				// bytes counts as failed (3).
				if (n < 0)
				{
					if (sum == 0)
					{
						state = 3;
						break;
					}
					else
					{
						state = 0;
						break;
					}
				}

				if (n > 0)
				{
					route.feed(buffer, 0, n);
					sum += n;
				}

				if (route.isComplete())
					state = 0;
				else if (route.isError())
				{
					state = 3;
					break;
				}
				else if ((SystemClock.elapsedRealtime() > receiveStart + timeout)
					&& !route.isComplete())
				{
					state = 3;
					break;
				}

				// A read of 0 bytes leaves state at 1, so the call returns 1 and receiveState
				// stays in progress.
				if (n == 0)
					break;
			}
		}

		synchronized (this)
		{
			receiveState = state;
			sending = false;
			reading = false;
			return state;
		}
	}

	@Override
	public int sendBytes(byte[] data)
	{
		if ((null == data)
			|| (data.length < 1))
			return -1;

		Connection c;
		synchronized (this)
		{
			c = connection;
			if (null == c)
				return 2;

			sendState = 1;
			sending = true;
			sendStart = TimeUtils.getElapsedMillis();
		}

		// Writes use a fixed 30000 ms timeout, not the timeout field.
		c.setTimeout(30000);
		boolean success = c.write(data, 0, data.length);
		synchronized (this)
		{
			sending = reading;
			sendState = success ? 0 : 3;
			return sendState;
		}
	}

	@Override
	public boolean isReady()
	{
		return (null != connection);
	}

	@Override
	public boolean isConnected()
	{
		return true;
	}

	@Override
	public String getStatus()
	{
		return null;
	}

	@Override
	public void reset()
	{
	}

	/**
	 * Hands the connection to the caller without closing it. This transport then holds none.
	 */
	public Connection takeConnection()
	{
		Connection result;
		synchronized (this)
		{
			result = connection;
			connection = null;
		}
		return result;
	}

	@Override
	public void disconnect()
	{
		Connection c = null;
		synchronized (this)
		{
			// A preset connection is only dropped here, never closed.
			if ((connection != null)
				&& (connection != presetConnection))
				c = connection;
			connection = null;
			address = null;
		}

		if (null != c)
			c.close();
	}

	protected boolean isReadDone()
	{
		return readDone;
	}

	@Override
	public String toString()
	{
		return AppLog.begin("TCP connection to ")
			.append(address)
			.toString();
	}

	/**
	 * Constructor
	 */

	public TcpTransport()
	{
	}

	/**
	 * Preset constructor
	 */

	public TcpTransport(Connection c)
	{
		presetConnection = c;
	}

	private Connection connection;
	private Connection presetConnection;
	private ServerAddress address;
	private byte[] buffer = new byte[1024];
	private boolean readDone;
	private boolean reading;
}
