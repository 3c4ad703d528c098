/*
 * Sends an image message to each member address of a contact. The constructor encodes the message
 * metadata once as a UTF-8 JSON payload and queues one Packet per selected member. For each
 * packet, buildRequest wraps that payload with the contact's group key and the connection's
 * session values, and onResponse records the outcome. The outcome fields are shared by all
 * packets: sent stays true once any packet succeeds, while error, messageId, recipients and
 * requestId hold whatever the latest reply or error callback set.
 */
package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.codec.Verifier;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class SendImageCommand extends ContactsSubscribeRequest {
    public SendImageCommand(ClientSession owner, ContactItem contact, String[] servers, String messageId,
                            String senderId, long senderTime, long actualTime, String contentType, ByteTransform ccs,
                            boolean image, String subchannel, String email, Labeled authorProvider) {
        super(owner);
        this.contact = contact;
        this.ccs = ccs;
        this.authorProvider = authorProvider;
        // A null contact leaves payload null and queues no packets, so nothing is sent.
        if (contact == null) {
            payload = null;
        } else {
            StringBuilder json = new StringBuilder();
            json.append("{\"");
            json.append("command");
            json.append("\":\"");
            json.append("image");
            json.append("\",\"");
            json.append("ct");
            json.append("\":");
            json.append(JSONObject.quote(contentType));
            json.append(",\"");
            json.append("id");
            json.append("\":");
            json.append(JSONObject.quote(messageId));
            json.append(",\"");
            json.append("to");
            json.append("\":");
            // contentType, messageId and the contact name pass through JSONObject.quote, so quotes
            // and control characters are escaped.
            json.append(JSONObject.quote(contact.getRawName()));
            json.append(",\"");
            json.append("s");
            json.append("\":\"");
            json.append(senderId);
            json.append("\",\"");
            json.append("sts");
            json.append("\":");
            // Timestamps are truncated to whole seconds; for example, 12345 ms becomes 12.
            json.append(senderTime / 1000);
            json.append(",\"");
            json.append("tts");
            json.append("\":");
            json.append(actualTime / 1000);

            // Only the first two server entries are used, as "server" and "alt_server"; any
            // further entries are ignored.
            if (servers != null) {
                if (servers.length > 0) {
                    json.append(",\"");
                    json.append("server");
                    json.append("\":");
                    json.append(JSONObject.quote(servers[0]));
                }
                if (servers.length > 1) {
                    json.append(",\"");
                    json.append("alt_server");
                    json.append("\":");
                    json.append(JSONObject.quote(servers[1]));
                }
            }

            if(!MediaUtils.isEmpty(subchannel)) {
                json.append(",\"");
                json.append("subchannel");
                json.append("\":");
                json.append(JSONObject.quote(subchannel));
            }

            if(!MediaUtils.isEmpty(email)) {
                json.append(",\"");
                json.append("for");
                json.append("\":");
                json.append(JSONObject.quote(email));
            }

            ContactList cl = client.getContactStore();
            // Company fields are added only for a Channel that has settings. An empty company name
            // falls back to the account contacts' name, and a null name or logo is sent as "".
            if (contact instanceof Channel && ((Channel)contact).getSettings() != null) {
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

            json.append(",\"");
            json.append("author_full_name");
            json.append("\":");
            // authorProvider must be non-null whenever contact is non-null, because getLabel is
            // called unconditionally; a null label becomes "".
            String authorName = authorProvider.getLabel();
            json.append(JSONObject.quote(authorName != null ? authorName : ""));

            json.append("}");
            payload = StringUtils.toUtf8Bytes(json.toString());
        }

        if (contact != null) {
            ItemList members = contact.getMembers();
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    // members must hold ServerAddress values, because any other type fails this
                    // cast.
                    ServerAddress member = (ServerAddress)members.get(i);
                    if (member == null) {
                        continue;
                    }
                    // For an image sent to a contact that is not enabled, is of type 0 and has an
                    // effective status other than 1, only members with priority 30 get a packet.
                    // For example, members with priorities 10, 30 and 30 yield two packets.
                    if (!contact.isEnabled() && image) {
                        if (contact.getType() == 0) {
                            if (contact.getEffectiveStatus() != 1) {
                                int priority = member.getPriority();
                                if (priority != 30) {
                                    continue;
                                }
                            }
                        }
                    }
                    Packet request = new Packet();
                    request.target = member;
                    requests.add(request);
                }
            }
        }
    }

    private ContactItem contact;
    private ByteTransform ccs;
    private Labeled authorProvider;
    private long requestId;
    private boolean sent;
    private String error;
    private String messageId;
    private int recipients;
    private byte[] payload;

    @Override
    protected Transport createConnection(Packet request) {
        return createParser(1);
    }

    @Override
    protected byte[] buildRequest(Packet request) {
        if (request == null) {
            return null;
        }
        Transport connection = request.connection;
        ContactItem contact = this.contact;
        if (connection == null || contact == null) {
            return null;
        }
        // A type 0 contact without group info gets a newly created verifier, and it is stored on
        // the contact so later packets and later sends reuse it.
        Verifier key = contact.getGroupInfo();
        if ((key == null) && (contact.getType() == 0)) {
            key = client.createVerifier(contact);
            contact.setGroupInfo(key);
        }
        // Returning null means no packet is built for this member; the reason is logged.
        if (key == null) {
            Logger.logInfo("Failed to send an image to " + this.contact + " (" + request.target + ", no public key)");
            return null;
        }
        return MessageBuilder.buildImagePacket(false, payload, hostName,
            connection.getSessionKey(), connection.getSessionId(), true, accountName,
            client.getCurrentUsername(), null, null, null, key, this.ccs,
            false);
    }

    @Override
    protected void onResponse(Packet request) {
        ProtocolParser p = request.response;
        boolean ok = false;
        // Only a response of type 0 is parsed; any other type or a missing response counts as a
        // failure.
        if (p != null && p.getType() == 0) {
            try {
                JSONObject json = new JSONObject(p.getLength());
                // An empty or absent "error" field means success; error is then left as "", so a
                // later getError reads empty.
                error = json.optString("error", "");
                if (error.length() == 0) {
                    ok = true;
                    // A missing "vid" leaves messageId null.
                    messageId = json.optString("vid", null);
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
            Logger.logInfo("Sent an image to " + this.contact + " (" + request.target + ")");
        } else {
            Logger.logInfo("Failed to send an image to " + this.contact + " (" + request.target + ", error: " + error + ")");
        }
    }

    @Override
    protected void onReadError(Packet request) {
        // The error text is set before the superclass handles the failure.
        this.error = "read error";
        Logger.logInfo("Failed to send an image to " + this.contact + " (" + request.target + ", read error)");
        super.onReadError(request);
    }

    @Override
    protected void onSendError(Packet request) {
        this.error = "send error";
        Logger.logInfo("Failed to send an image to " + this.contact + " (" + request.target + ", send error)");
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
