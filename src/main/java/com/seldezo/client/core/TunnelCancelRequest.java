/*
 * Sends a message_cancel command for one request id to a given server and records whether the
 * server confirmed it. The target comes from the constructor and the connection kind from
 * toChannel. The packet is built without signing or encryption and carries the current username.
 * Each outcome, success or failure, ends in a log line.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.Transport;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;

import org.json.JSONObject;

public class TunnelCancelRequest extends RequestLoop {
    private ContactItem contact;
    private boolean toChannel;
    private int requestId;
    /**
     * Set only by onResponse when the reply status is success; never reset.
     */
    private boolean acknowledged;

    public TunnelCancelRequest(ClientSession client, ContactItem contact, ServerAddress target, boolean toChannel, int requestId) {
        super(client);
        this.contact = contact;
        this.requestId = requestId;
        this.toChannel = toChannel;
        Packet request = new Packet();
        request.target = target;
        requests.add(request);
    }

    @Override
    protected Transport createConnection(Packet selectedPacket) {
        // The toChannel flag selects the parser kind passed to createParser.
        return createParser(toChannel ? 3 : 2);
    }

    @Override
    protected byte[] buildRequest(Packet selectedPacket) {
        // A missing contact yields no request, even though contact is only used in log lines.
        if (selectedPacket == null || contact == null) {
            return null;
        }
        Transport mc = selectedPacket.connection;
        if (mc == null) {
            return null;
        }
        // requestId is the tunnel's message id, sent as a number as message_ka sends it.
        byte[] bytes = MessageBuilder.buildPacket(
                false,
                StringUtils.toUtf8Bytes("{\"command\":\"message_cancel\",\"message_id\":" + requestId + "}"),
                hostName,
                mc.getSessionId(),
                mc.getSessionKey(),
                true,
                accountName,
                client.getCurrentUsername(),
                null,
                null,
                null,
                null,
                null,
                false);
        return bytes;
    }

    @Override
    protected void onResponse(Packet selectedPacket) {
        ProtocolParser gr = selectedPacket.response;
        String error = "invalid response";
        do {
            if ((gr == null) || (gr.getType() != 0)) {
                break;
            }
            try {
                JSONObject jobj = new JSONObject(gr.getLength());
                String status = jobj.optString("status");
                // optString returns the empty string for a missing status, so the comparison never
                // sees null; the match ignores case.
                if (status.equalsIgnoreCase("success")) {
                    acknowledged = true;
                    Logger.logInfo("Sent tunnel cancel [" + requestId + "] to " + contact + " (" + selectedPacket.target + ")");
                    // This value is never logged, because acknowledged is now true.
                    error = "unknown";
                } else {
                    // A non-success status takes the reply's error field, which may be empty.
                    error = jobj.optString("error", "");
                }
            } catch (Throwable ignored) {
                error = "invalid json";
            }
        } while (false);

        // Warns with whichever reason was set: the default, the reply's error field, or invalid
        // json.
        if (!acknowledged) {
            Logger.logWarning("Failed to send tunnel cancel [" + requestId + "] to " + contact + " (" + selectedPacket.target + ", " + error + ")");
        }
    }

    @Override
    protected void onReadError(Packet selectedPacket) {
        Logger.logWarning("Failed to send tunnel cancel [" + requestId + "] to " + contact + " (" + selectedPacket.target + ", read error)");
        super.onReadError(selectedPacket);
    }

    @Override
    protected void onSendError(Packet selectedPacket) {
        Logger.logWarning("Failed to send tunnel cancel [" + requestId + "] to " + contact + " (" + selectedPacket.target + ", send error)");
        super.onSendError(selectedPacket);
    }

    @Override
    protected int timeoutMillis() {
        return 5 * 1000;
    }
}
