package com.seldezo.client.core;

import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.Transport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A request that sends one command about a list of users ({"command": ..., "users": [...]}) to the
 * session's server: decline_contact, and for its subclasses block_contact and unblock_contact.
 */
class DeclineContactRequest extends RequestLoop {
    /** The packets built by buildRequests, sent by send(). */
    protected ReceiptQueue requestBody;
    private byte[] payload;

    DeclineContactRequest(ClientSession client) {
        super(client);
    }

    /** Declines the contact requests of users (decline_contact); the request is sent at once. */
    DeclineContactRequest(ClientSession client, List users) {
        super(client);
        requestBody = buildRequests("decline_contact", users);
        send();
    }

    /** Builds the command's payload for users and returns the packet queue that sends it. */
    protected ReceiptQueue buildRequests(String command, List users) {
        JSONObject json = new JSONObject();
        try {
            json.put("command", command);
            JSONArray names = new JSONArray();
            if (users != null) {
                for (Object user : users) {
                    if (user != null) {
                        names.put(user.toString());
                    }
                }
            }
            json.put("users", names);
        } catch (JSONException e) {
            Logger.logWarning("Failed to build " + command + ": " + e);
        }
        payload = StringUtils.toUtf8Bytes(json.toString());
        ReceiptQueue queue = new ReceiptQueue();
        queue.add(new Packet());
        return queue;
    }

    /** Makes the built packets the ones this request sends. */
    protected void buildBody() {
        if (requestBody != null) {
            requests = requestBody;
        }
    }

    /** Sends the built command. */
    protected void send() {
        buildBody();
        start(null);
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return createParser(0);
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet == null || packet.connection == null || payload == null) {
            return null;
        }
        Transport connection = packet.connection;
        return MessageBuilder.buildPacket(false, payload, hostName, connection.getVersion(), connection.getSequence(),
                !client.getEncryptionConfig().isDisabled(), accountName, null, null, null, null, null, null, false);
    }

    @Override
    protected int timeoutMillis() {
        return 5000;
    }

    @Override
    protected void onResponse(Packet packet) {
        finished = true;
    }

    @Override
    protected void onSendError(Packet packet) {
        done = true;
        super.onSendError(packet);
    }

    @Override
    protected void onReadError(Packet packet) {
        done = true;
        super.onReadError(packet);
    }
}
