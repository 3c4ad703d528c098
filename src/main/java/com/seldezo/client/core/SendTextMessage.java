/*
 * Sends an encrypted text message to each member address of a Channel. The constructor queues one
 * Packet for each non-null member, logs the targets and builds the JSON payload once. For each
 * connection, buildRequest signs that payload with the channel's group key, and onResponse stores
 * the outcome for the getters. No members are filtered out, and if the channel has no group key
 * none is created, so every packet then fails to build.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.contacts.Channel;
import app.contacts.ContactList;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class SendTextMessage extends ContactsSubscribeRequest {
    public SendTextMessage(ClientSession owner, Channel contact, String text, String senderId, long sentTime, Labeled authorProvider) {
        super(owner);
        this.contact = contact;
        this.authorProvider = authorProvider;
        // A null channel returns before any packets are queued, leaving payload null.
        if (contact == null) {
            return;
        }
        int activePeerCount = 0;
        // Collects the target list for the log line; two members give " [TCP a, TCP b]".
        StringBuilder tcp = new StringBuilder();
        tcp.append(" [");
        ItemList members = contact.getMembers();
        if (members != null && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                ServerAddress member = (ServerAddress)members.get(i);
                if (member == null) {
                    continue;
                }
                Packet request = new Packet();
                request.target = member;
                requests.add(request);
                activePeerCount++;
                if (activePeerCount > 1) {
                    tcp.append(", ");
                }
                tcp.append("TCP ");
                tcp.append(request.target);
            }
        }
        tcp.append("]");
        // With no members only a warning is logged, but the payload is still built.
        if (activePeerCount > 0) {
            Logger.logInfo("Sending encrypted text message to " + contact + tcp);
        } else {
            Logger.logWarning("Can't send text message to offline " + contact);
        }
        this.payload = buildPayload(contact, text, senderId, sentTime);
    }

    private Channel contact;
    private Labeled authorProvider;
    private long requestId;
    private boolean sent;
    private String error;
    private String messageId;
    private int recipients;
    private byte[] payload;

    private byte[] buildPayload(Channel contact, String text, String senderId, long senderTimestamp) {
        if (contact == null) {
            return null;
        }
        StringBuilder json = new StringBuilder();
        json.append("{\"");
        json.append("command");
        json.append("\":\"");
        json.append("channel_text_message");
        json.append("\",\"");
        json.append("message");
        json.append("\":");
        json.append(JSONObject.quote(text));
        json.append(",\"");
        json.append("id");
        json.append("\":");
        // The id comes from the audio controller's nextId and is inserted without quoting.
        json.append(client.getAudioController().nextId());
        json.append(",\"");
        json.append("uid");
        json.append("\":");
        json.append(JSONObject.quote(senderId));
        json.append(",\"");
        json.append("sts");
        json.append("\":");
        // Timestamps are sent in whole seconds; for example, 12345 ms becomes 12.
        json.append(senderTimestamp / 1000);
        ContactList cl = client.getContactStore();
        // Company fields are added only when the channel has settings. An empty company name falls
        // back to the account contacts' name, and a null name or logo is sent as "".
        if (contact.getSettings() != null) {
            String companyName = cl.getCompanyName();
            if (MediaUtils.isEmpty(companyName)) {
                companyName = client.getAccountContacts().getCompanyName();
            }
            json.append(",\"");
            json.append("company_name");
            json.append("\":");
            json.append(JSONObject.quote((companyName == null) ? "" : companyName));
            json.append(",\"");
            json.append("company_logo");
            json.append("\":");
            String companyLogo = cl.getCompanyLogo();
            json.append(JSONObject.quote((companyLogo == null) ? "" : companyLogo));
        }
        // The author name is added only when the contact store is extended; authorProvider must be
        // non-null in that case.
        if (cl.isExtended()) {
            json.append(",\"");
            json.append("author_full_name");
            json.append("\":");
            json.append(JSONObject.quote(authorProvider.getLabel()));
        }
        json.append("}");
        return StringUtils.toUtf8Bytes(json.toString());
    }

    @Override
    protected Transport createConnection(Packet request) {
        return createParser(3);
    }

    @Override
    protected byte[] buildRequest(Packet request) {
        if (request == null) {
            return null;
        }
        Transport connection = request.connection;
        Channel contact = this.contact;
        if (connection == null || contact == null) {
            return null;
        }
        Verifier key = contact.getGroupInfo();
        // Unlike the image sender, no verifier is created here, so a channel without group info
        // builds no packet.
        if (key == null) {
            Logger.logInfo("Failed to send text message to " + contact + " (" + request.target + ", no public key)");
            return null;
        }
        return MessageBuilder.buildSignedPacket(false, this.payload, hostName,
            connection.getSessionKey(), connection.getSessionId(), accountName, client.getCurrentUsername(), null, null, null, key, false);
    }

    @Override
    protected void onResponse(Packet request) {
        ProtocolParser p = request.response;
        boolean ok = false;
        if (p != null && p.getType() == 0) {
            try {
                JSONObject json = new JSONObject(p.getLength());
                error = json.optString("error", "");
                if (error.length() == 0) {
                    ok = true;
                    // Without a default, a missing "vid" gives an empty string here, whereas the
                    // image sender stores null.
                    messageId = json.optString("vid");
                    recipients = json.optInt("recipients");
                    requestId = json.optLong("rid");
                }
            } catch (Throwable e) {
                error = "can't parse";
            }
        } else {
            error = "unrecognized content";
        }
        if (ok) {
            sent = true;
            Logger.logInfo("Sent text message to " + this.contact + " (" + request.target + ")");
        } else {
            Logger.logInfo("Failed to send text message to " + this.contact + " (" + request.target + ", error: " + error + ")");
        }
    }

    @Override
    protected void onReadError(Packet request) {
        // The error text is recorded before the superclass handles the failure.
        this.error = "read error";
        Logger.logInfo("Failed to send text message to " + this.contact + " (" + request.target + ", read error)");
        super.onReadError(request);
    }

    @Override
    protected void onSendError(Packet request) {
        this.error = "send error";
        Logger.logInfo("Failed to send text message to " + this.contact + " (" + request.target + ", send error)");
        super.onSendError(request);
    }

    public String getError() {
        return this.error;
    }

    public long getRequestId() { return requestId; }
    public String getMessageId() {
        return this.messageId;
    }
    public boolean isSent() { return this.sent; }
    public int getRecipients() { return this.recipients; }

    @Override
    protected int timeoutMillis() {
        // Each request times out after 5000 ms.
        return 5000;
    }
}
