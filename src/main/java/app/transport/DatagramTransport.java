package app.transport;

/**
 * One connection as callers see it: read inbound chunks, write framed bytes from an offset and
 * length, and query addresses, status, feature support and open state.
 */
public interface DatagramTransport {
    // Read
    public InboundChunk read();

    // Write
    public boolean writeFrame(byte[] bytes, int offset, int length);

    // Flush
    public void flush();

    // Close
    public void close();

    // Set address
    public void setAddress(ServerAddress newAddress);

    // Get remote address
    public ServerAddress getRemoteAddress();

    // Get local address
    public ServerAddress getLocalAddress();

    // Get status
    public int getStatus();

    // Enable or disable this socket
    public void setEnabled(boolean value);


    // Whether this socket supports a feature
    public boolean supports(int feature);


    // Whether socket is open
    public boolean isOpen();

    // Transport name
    public String getName();
}
