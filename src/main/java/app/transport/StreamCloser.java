package app.transport;

import java.io.InputStream;

public final class StreamCloser implements Runnable
{
	@Override
	public final void run()
	{
		InputStream stream = this.stream;
		Connection connection = this.connection;

		// Each close has its own try, so a failure closing the stream still lets the connection
		// close.
		try
		{
			stream.close();
		}
		catch (Throwable ignored)
		{
		}

		try
		{
			connection.close();
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Creates a new runnable to close this stream and connection.
	 */
	public StreamCloser(InputStream s, Connection c)
	{
		stream = s;
		connection = c;
	}

	private final InputStream stream;
	private final Connection connection;
}
