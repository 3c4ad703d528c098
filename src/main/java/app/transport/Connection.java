package app.transport;

import java.io.InputStream;

/**
 * TcpTransport treats a negative read count as end of stream and 0 as no data yet.
 */
public interface Connection
{
	void setTimeout(int value);
	boolean connect(ServerAddress target);
	void setBlocking(boolean value);
	boolean write(byte[] data, int start, int length);
	int read(byte[] bytes, int start, int length);
	String getErrorMessage();
	void reportError(String message);
	ServerAddress getTarget();
	void close();
	int getLength();
	boolean isOpen();
	InputStream getStream();
}
