package app.transport;

/**
 * A link to the server as the requests use it: a Transport that also carries the session it
 * belongs to and moves whole packets (send returns 0 on success, 2 when not connected, -1 for
 * empty input; receive fills the parser and returns the read status). UdpConnection implements
 * these members; the requests read getSessionId and getSessionKey into the packets they build.
 */
public interface Messenger extends Transport {
    /** Id of the session this link belongs to (the device id for a supernode link). */
    String getSessionId();

    /**
     * Key the packets are addressed with: the endpoint this link is bound to, or null while it
     * has no server entries.
     */
    default String getSessionKey() {
        return getEndpoint();
    }

    /** The endpoint id, refreshed from the device id. */
    String getEndpointId();

    /** The endpoint id, or null when no server entry is set. */
    String getEndpoint();

    /** True when the last read finished and nothing is queued. */
    boolean isIdle();

    /** True for a link that delivers in order without loss (TCP), false for UDP. */
    boolean isReliable();

    int send(byte[] bytes);

    int receive(ProtocolParser parser);

    void close();
}
