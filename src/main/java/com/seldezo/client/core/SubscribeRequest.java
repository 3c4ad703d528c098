/*
 * Request loop that sends queued subscribe payloads one at a time. The public constructor builds a
 * single JSON subscribe command for a contact and queues its UTF-8 bytes in pendingPayloads. It
 * then moves the first payload into the loop's requests as a BytePacket. Each reply with an empty
 * error field moves the next payload in. buildRequest sends the payload plain or signed, depending
 * on the call state. Every failure logs a warning and sets done and the packet's failed flag.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import app.collections.ItemList;
import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONObject;

// Send `subscribe` commands to the server
public class SubscribeRequest extends RequestLoop {
    /**
     * Payloads waiting to be sent; sendNextPending takes them from the front, one per call.
     */
    protected ItemList
            pendingPayloads;

    /**
     * This constructor leaves pendingPayloads null, so sendNextPending queues nothing until a list
     * is assigned.
     */
    protected SubscribeRequest(ClientSession owner) {
        super(owner);
        this.pendingPayloads = null;
    }

    protected void reportFailure(String error) {
        String str = "Failed to subscribe to statuses (";
        // The logged text reads, for example, "Failed to subscribe to statuses (read error)".
        Logger.logWarning(str + error + ")");
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return createParser(0);
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        Verifier verifier;
        // Each failure logs and returns null. A packet that passes the checks is cast to
        // BytePacket, so it must be one.
        if (packet == null) {
            reportFailure("can't create packet");
            return null;
        } else if (packet.connection == null) {
            reportFailure("can't create connection");
            return null;
        } else {
            // An unencrypted call state sends the payload plain with no verifier; otherwise the
            // call state's verifier signs it, and a missing verifier is a failure.
            if (this.client.getCallState().isUnencrypted()) {
                BytePacket bytePacket = (BytePacket)packet;
                return MessageBuilder.buildPlainPacket(false, bytePacket.payload, this.hostName, packet.connection.getAddress(), packet.connection.getPort(), this.accountName, null, null, null, null, null, false);
            } else {
                verifier = this.client.getCallState().getVerifier();
                if (verifier != null) {
                    BytePacket bytePacket = (BytePacket)packet;
                    return MessageBuilder.buildSignedPacket(false, bytePacket.payload, this.hostName, packet.connection.getAddress(), packet.connection.getPort(), this.accountName, null, null, null, null, verifier, false);
                } else {
                    reportFailure("can't encrypt data");
                    return null;
                }
            }
        }
    }

    @Override
    protected void onResponse(Packet packet) {
        JSONObject json;
        String string;
        String error;
        ProtocolParser response = packet.response;
        // failed is cleared first and set again only on the error paths below.
        packet.failed = false;
        // Only a response of type 0 is parsed; a null response or any other type ends the loop as
        // a failure.
        if ((response == null) || (response.getType() != 0)) {
            reportFailure("unrecognized response");
            this.done = true;
            packet.failed = true;
        } else {
            // The text returned by getLength is parsed as the JSON reply.
            String str = packet.response.getLength();
            try {
                json = new JSONObject(str);
                error = json.optString("error", "");
                // A missing or empty error field counts as success and queues the next payload. A
                // parse failure lands in the catch and ends the loop.
                if (MediaUtils.isEmpty(error)) {
                    sendNextPending();
                } else {
                    reportFailure(error);
                    this.done = true;
                    packet.failed = true;
                }
            } catch (Throwable th) {
                string = AppLog.describe(th, new StringBuilder(), "; ");
                reportFailure(string);
                this.done = true;
                packet.failed = true;
            }
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        this.done = true;
        packet.failed = true;
        reportFailure("read error");
        super.onReadError(packet);
    }

    protected void sendNextPending() {
        // Does nothing when requests or pendingPayloads is null or nothing is pending.
        if ((this.requests != null) && (this.pendingPayloads != null) && (this.pendingPayloads.size() > 0)) {
            BytePacket packet = new BytePacket();
            packet.payload = (byte[]) this.pendingPayloads.get(0);
            // Reading index 0 and then removing it keeps the payloads in queue order.
            this.pendingPayloads.remove(0);
            this.requests.add(packet);
            // done and finished, which a previous reply may have left set, are cleared together
            // with queueing the new packet.
            this.done = false;
            this.finished = false;
        }
    }

    @Override
    protected void onSendError(Packet packet) {
        this.done = true;
        packet.failed = true;
        reportFailure("send error");
        super.onSendError(packet);
    }

    @Override
    protected int timeoutMillis() {
        // Each exchange is allowed 20 seconds.
        return 20000;
    }

    public SubscribeRequest(ClientSession session, ContactItem request, int options)
    {
        super(session);

        this.pendingPayloads = null;
        // The list is created before any payload is built, so the final sendNextPending call
        // always sees a non-null list.
        this.pendingPayloads = new ObjectList();
        byte[] payload = null;
        if (request != null) {
            int type = request.getType();
            // Only contact types 0, 1 and 3 get a payload; other types and a null request queue
            // nothing, and the final call then adds no packet.
            if ((type == 0) || (type == 1) || (type == 3)) {
                String key;
                String builder;
                StringBuilder sb = AppLog.builderOf("{\"", "command", "\":\"", "subscribe", "\",\"");
                sb.append("final_part");
                sb.append("\":true,\"");

                // Options bit 16 adds read_only and bit 32 adds status_only, both only for
                // group-like requests.
                if (request.isGroupLike()) {
                    if ((options & 16) != 0) {
                        sb.append("read_only");
                        sb.append("\":true,\"");
                    }
                    if ((options & 32) != 0) {
                        sb.append("status_only");
                        sb.append("\":true,\"");
                    }
                    sb.append("channels");
                } else {
                    // Other requests are listed under users when selectable and under
                    // awaiting_auth otherwise.
                    sb.append(request.isSelectable() ? "users" : "awaiting_auth");
                }

                // Only a Channel supplies a password key, built from the host name; for any other
                // request the key stays null.
                String passwordKey = null;
                if (request instanceof Channel) {
                    Channel channel = (Channel) request;
                    passwordKey = channel.buildPasswordKey(this.hostName);
                    key = passwordKey;
                } else {
                    key = passwordKey;
                }

                // For example, a group-like Channel named room with key k and option 16 yields
                // {"command":"subscribe","final_part":true,"read_only":true,"channels":[["room","k"]]};
                // without a key the list becomes ["room"].
                if (!MediaUtils.isEmpty(key)) {
                    sb.append("\":[[");
                    sb.append(JSONObject.quote(request.getRawName()));
                    sb.append(",");
                    sb.append(JSONObject.quote(key));
                    sb.append("]]}");
                } else {
                    sb.append("\":[");
                    sb.append(JSONObject.quote(request.getRawName()));
                    sb.append("]}");
                }

                builder = sb.toString();
                payload = StringUtils.toUtf8Bytes(builder);
            }
            if (payload != null) {
                this.pendingPayloads.add(payload);
                // Once a payload is queued, a group-like request gets status 6, and the session,
                // when present, is told of the update.
                if (request.isGroupLike()) {
                    request.setStatus(6);
                    if (session != null) {
                        session.onContactUpdated(request);
                    }
                }
            }
        }
        // Moves the first payload into requests right away.
        this.sendNextPending();
    }
}
