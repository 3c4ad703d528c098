package com.seldezo.client.core;

import app.collections.ItemList;
import app.transport.MessageBuilder;
import app.transport.Transport;

/**
 * A request that sends a list of ready payloads (subclasses fill packets with byte arrays and call
 * prepare), one packet each to the session's server, and ends once every packet was answered.
 */
public abstract class PacketListRequest extends RequestLoop {
    /** The payloads to send, as byte[]. */
    protected ItemList packets;
    private final java.util.Map<Packet, byte[]> payloads = new java.util.IdentityHashMap<>();
    private int pending;

    protected PacketListRequest(ClientSession session) {
        super(session);
    }

    /** Queues one packet per payload in packets; with none the request is done at once. */
    protected void prepare() {
        ItemList list = packets;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object data = list.get(i);
                if (data instanceof byte[]) {
                    Packet packet = new Packet();
                    payloads.put(packet, (byte[]) data);
                    requests.add(packet);
                    pending++;
                }
            }
        }
        if (pending == 0) {
            done = true;
        }
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return createParser(0);
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet == null || packet.connection == null) {
            return null;
        }
        Transport connection = packet.connection;
        byte[] payload = payloads.get(packet);
        if (payload == null) {
            return null;
        }
        return MessageBuilder.buildPacket(false, payload, hostName, connection.getVersion(), connection.getSequence(),
                !client.getEncryptionConfig().isDisabled(), accountName, null, null, null, null, null, null, false);
    }

    private void packetEnded() {
        if (--pending <= 0) {
            finished = true;
        }
    }

    @Override
    protected void onResponse(Packet packet) {
        packetEnded();
    }

    @Override
    protected void onSendError(Packet packet) {
        super.onSendError(packet);
        packetEnded();
    }

    @Override
    protected void onReadError(Packet packet) {
        super.onReadError(packet);
        packetEnded();
    }
}
