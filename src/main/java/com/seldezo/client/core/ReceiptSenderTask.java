/*
 * Turns message status updates into signed JSON receipt commands, sent either straight to a
 * contact's main address or to all of its member addresses. queueReceipt builds the body and
 * queues a ReceiptPacket, and one task can carry several such packets. connect opens a UDP
 * connection to the packet's address or addresses, and buildRequest signs the body with a direct,
 * group or newly created key. Each reply or error is passed to onReceiptSent.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.history.HistoryItem;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import app.transport.UdpConnection;

import org.json.JSONObject;

/**
 * Sends a status receipt for a message.
 */
public abstract class ReceiptSenderTask extends RequestLoop {

    /**
     * Called once per packet with that packet's contact and account; the failure text may be null
     * even when success is false.
     */
    protected abstract void onReceiptSent(boolean success, ContactItem contact, HistoryItem account, String fail);

    /** A task with no receipt yet; queueReceipt adds them. */
    public ReceiptSenderTask(ClientSession session) {
        super(session);
    }

    /**
     * Queues one receipt with no account; whether it was queued is not reported, so requests may
     * stay empty.
     */
    public ReceiptSenderTask(ClientSession session, ContactItem contact, int messageType, int status, String messageId, long timeMillis, boolean preferDirect) {
        super(session);
        queueReceipt(null, contact, messageType, status, messageId, timeMillis, preferDirect);
    }

    /**
     * Returns false and queues nothing when requests or contact is null, when the message type has
     * no name, or when the contact has no usable main address and no members.
     */
    public boolean queueReceipt(HistoryItem account, ContactItem contact, int messageType, int status, String messageId, long timeMillis, boolean preferDirect) {
        if ((requests == null) || (contact == null)) {
            return false;
        }
        String type = getTypeName(messageType);
        if (type == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append("command");
        sb.append("\":\"");
        sb.append("receipt");
        sb.append("\",\"");
        sb.append("for");
        sb.append("\":\"");
        sb.append(type);
        sb.append("\",\"");
        sb.append("to");
        sb.append("\":");
        sb.append(JSONObject.quote(contact.getRawName()));
        sb.append(",\"");
        sb.append("id");
        sb.append("\":");
        sb.append(JSONObject.quote(messageId));
        sb.append(",\"");
        sb.append("ts");
        sb.append("\":");
        // Whole seconds, truncated: 1500 ms sends 1.
        sb.append(timeMillis / 1000);
        sb.append(",\"");
        sb.append("status");
        sb.append("\":\"");
        // Statuses 2, 3 and 4 have their own names; every other value, including 0, is reported as
        // received.
        if (status == 2) {
            sb.append("viewed");
        } else if (status == 4) {
            sb.append("error_resend");
        } else if (status == 3) {
            sb.append("error_fatal");
        } else {
            sb.append("received");
        }
        sb.append("\"}");

        byte[] payload = StringUtils.toUtf8Bytes(sb.toString());
        boolean sent = false;
        // The direct route needs both preferDirect and a main address, and marks the packet to use
        // the direct key; if either is missing, the member route is tried.
        if (preferDirect) {
            ServerAddress p = contact.getMainMessage();
            if (p != null) {
                ReceiptPacket packet = new ReceiptPacket(account, contact, messageType, payload, true);
                packet.addPacket(p);
                requests.add(packet);
                sent = true;
            }
        }
        if (!sent) {
            ItemList l = contact.getMembers();
            // All member addresses go into one packet, so addPacket turns it into a multi-address
            // packet once there are two or more.
            if (l != null && l.size() > 0) {
                ReceiptPacket packet = new ReceiptPacket(account, contact, messageType, payload, false);
                for (int i = 0; i < l.size(); ++i) {
                    packet.addPacket((ServerAddress)l.get(i));
                }
                requests.add(packet);
                return true;
            }
        }

        return sent;
    }

    /**
     * Only these five message type codes can be receipted; any other code yields null, which makes
     * queueReceipt refuse the receipt.
     */
    private static String getTypeName(int type) {
        switch (type) {
            case 4096:
                return "text_message";
            case 8:
                return "image";
            case 2:
                return "alert";
            case 1:
                return "audio";
            case 512:
                return "location";
            default:
                return null;
        }
    }

    @Override
    protected int timeoutMillis() {
        return 5000;
    }

    @Override
    protected Transport createConnection(Packet packet) {
        // Returns null; connections come from the overridden connect instead.
        return null;
    }

    @Override
    protected Transport connect(Packet packet) {
        UdpConnection connection = createParser(1);
        ItemList addresses = ((ReceiptPacket)packet).packets;
        if (addresses != null) {
            // A result of 0 from connectAll or connect means success, and any other result makes
            // this method return null.
            return connection.connectAll(addresses) == 0 ? connection : null;
        }
        return connection.connect(packet.target) == 0 ? connection : null;
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet != null) {
            Transport connection = packet.connection;
            ReceiptPacket r = (ReceiptPacket)packet;
            ContactItem c = r.contact;
            if (connection != null) {
                Verifier key = null;
                // Direct packets hold one address in target, which selects the direct key.
                // Otherwise the contact's group key is used, and a type-0 contact without one gets
                // a verifier created and stored on it for later receipts.
                if (r.useDirectKey) {
                    key = client.getDirectKeys().getKey(packet.target);
                } else {
                    key = c.getGroupInfo();
                    if (key == null) {
                        if (c.getType() == 0) {
                            key = client.createVerifier(c);
                            c.setGroupInfo(key);
                        }
                    }
                }
                if (key != null) {
                    return MessageBuilder.buildSignedPacket(
                            false,
                            r.payload,
                            hostName,
                            connection.getSessionId(),
                            connection.getSequence(),
                            accountName,
                            client.getCurrentUsername(),
                            null,
                            null,
                            null,
                            key,
                            false);
                } else {
                    // Without a key, the failure is only logged and the request is null.
                    Logger.logWarning("Failed to send " + ReceiptSenderTask.getTypeName(r.messageType) + " status to " + c + " (" + packet + ", no public key)");
                }
            }
        }
        return null;
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        boolean ok = false;
        String error = null;
        // error stays null when there is no response, its type is non-zero, or the JSON fails to
        // parse; a non-empty error field is passed on as the failure text.
        try {
            if ((response != null) && (response.getType() == 0)) {
                JSONObject root = new JSONObject(response.getRawText());
                error = root.optString("error", "");
                ok = (error.length() == 0);
            }
        } catch (Throwable ignored) {
        }
        if (ok) {
            onReceiptSent(true, ((ReceiptPacket)packet).contact, ((ReceiptPacket)packet).account, null);
        } else {
            onReceiptSent(false, ((ReceiptPacket)packet).contact, ((ReceiptPacket)packet).account, error);
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        onReceiptSent(false, ((ReceiptPacket)packet).contact, ((ReceiptPacket)packet).account, "read error");
        super.onReadError(packet);
    }

    @Override
    protected void onSendError(Packet packet) {
        onReceiptSent(false, ((ReceiptPacket)packet).contact, ((ReceiptPacket)packet).account, "send error");
        super.onSendError(packet);
    }
}
