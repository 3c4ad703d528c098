package app.transport;

/**
 * One connection as callers see it: read inbound chunks, write framed bytes from an offset and
 * length, open a socket on a port, and query addresses, local port, last error and open state.
 */
public interface DatagramTransport {
    // Read
    public InboundChunk read();

    // Write
    public boolean writeFrame(byte[] bytes, int offset, int length);

    // Wake a thread blocked in read; later reads return null
    public void stopReading();

    // Close
    public void close();

    // Set address
    public void setAddress(ServerAddress newAddress);

    // Get remote address
    public ServerAddress getRemoteAddress();

    // Get local address
    public ServerAddress getLocalAddress();

    // The socket's local port, or 0 without a socket
    public int getLocalPort();

    // Mark the socket's packets for expedited forwarding (traffic class 184), or clear the mark
    public void setExpeditedForwarding(boolean value);


    // Open a socket on a local port (0: any free port); whether a socket is open
    public boolean openSocket(int port);


    // Whether socket is open
    public boolean isOpen();

    // The last error (e.g. "Invalid address"), or null
    public String getLastError();
}
