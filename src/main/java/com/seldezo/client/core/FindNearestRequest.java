package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks a supernode for the supernodes nearest to the user (command "find_nearest"); the answer's
 * "location" list is read with getLocations() after run().
 */
class FindNearestRequest extends RequestLoop {
    private final String username;
    private final String network;
    private ItemList locations;

    FindNearestRequest(ClientSession client, ServerAddress node, String username, String network) {
        super(client);
        this.username = username;
        this.network = network;
        if (node != null) {
            requests.add(new Packet(new ServerAddress(node)));
        } else {
            done = true;
        }
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return new TcpTransport();
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet == null || packet.connection == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"command\":\"find_nearest\",\"username\":");
        sb.append(JSONObject.quote(username));
        sb.append(",\"network\":");
        sb.append(JSONObject.quote(network));
        sb.append("}");
        return MessageBuilder.buildSignedPacket(false, StringUtils.toUtf8Bytes(sb.toString()), username, null, null,
                client.getDomain(), null, null, null, null, null, false);
    }

    @Override
    protected int timeoutMillis() {
        return 10000;
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        if (response != null && response.getType() == 0) {
            try {
                JSONObject json = new JSONObject(response.getLength());
                JSONArray list = json.optJSONArray("location");
                if (list != null) {
                    ItemList result = new ObjectList();
                    for (int i = 0; i < list.length(); i++) {
                        ServerAddress address = new ServerAddress(list.optString(i, ""));
                        if (address.isValid()) {
                            result.add(address);
                        }
                    }
                    locations = result;
                }
            } catch (Throwable e) {
                Logger.logWarning("Bad find_nearest answer: " + e);
            }
        }
        finished = true;
    }

    @Override
    protected void onReadError(Packet packet) {
        done = true;
        super.onReadError(packet);
    }

    @Override
    protected void onSendError(Packet packet) {
        done = true;
        super.onSendError(packet);
    }

    /** The nearest supernodes in the server's order; empty when it named none, null without an answer. */
    public ItemList getLocations() {
        return locations;
    }
}
