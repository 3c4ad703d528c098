/*
 * Mutable record for one request in a request loop: its target server, connection, progress flags
 * and parsed response.
 */
package com.seldezo.client.core;

import app.transport.Transport;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;

public class Packet {

    public Packet() {}

    Packet(ServerAddress target) {
        this.target = target;
    }

    public ServerAddress target;

    /**
     * Requires target to be non-null; the no-argument constructor leaves it null.
     */
    String getTargetName() {
        return target.toString();
    }

    public Transport connection;
    String label;
    long timestamp;
    boolean sent;
    boolean sending;
    boolean reading;
    public ProtocolParser response;
    boolean finished;
    boolean failed;
    boolean cancelled;

    @Override
    public String toString() {
        return target + "; sent: " + sent + "; sending: " + sending + "; reading: " + reading + "; response: " + (response != null ? response.getLength() : "<empty>");
    }
}
