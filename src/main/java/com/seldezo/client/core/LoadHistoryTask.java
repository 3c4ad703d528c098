/*
 * Fetches a page of chat history for one contact or channel and turns each returned JSON message
 * into a RecordingInfo. The constructor queues one untargeted packet. buildRequest signs a
 * load_history body with the session key or the server key, and onResponse parses the messages
 * array into the messages list. A fully parsed reply sets loaded and finished; a server error, bad
 * reply, parse failure or transport error sets error and done instead. Callers check isLoaded,
 * then read getMessages or getError.
 */
package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.codec.Verifier;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.history.RecordingInfo;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHistoryTask extends RequestLoop {

    public LoadHistoryTask(ClientSession session, ContactItem contact, long startTime, long stopTime, int limit) {
        super(session);
        this.contact = contact;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.limit = limit;
        requests.add(new Packet());
    }

    private final ContactItem contact;
    private final long startTime;
    private final long stopTime;
    private final int limit;
    /**
     * Filled only by onResponse. If parsing throws partway, entries added before the failure
     * remain while loaded stays false.
     */
    private final ItemList messages = new ObjectList();
    private boolean loaded;
    private String error;

    private void setError(String s) {
        error = s;
        done = true;
    }

    /**
     * Every field except limit is followed by a comma and the opening quote of the next key, so
     * limit always closes the object. For example, a channel named news with startTime 0, stopTime
     * 1700 and limit 50 gives {"command":"load_history","channel":"news","stop":1700,"limit":50}.
     * A contact that is neither group-like nor of type 0 gets no channel or user field.
     */
    private byte[] buildRequestBody() {
        StringBuilder body = new StringBuilder();
        body.append("{\"");
        body.append("command");
        body.append("\":\"");
        body.append("load_history");
        body.append("\",\"");
        if (contact.isGroupLike()) {
            body.append("channel");
            body.append("\":");
            body.append(JSONObject.quote(contact.getRawName()));
            body.append(",\"");
        } else if (contact.getType() == 0) {
            body.append("user");
            body.append("\":");
            body.append(JSONObject.quote(contact.getRawName()));
            body.append(",\"");
        }
        if (startTime > 0) {
            body.append("start");
            body.append("\":");
            body.append(startTime);
            body.append(",\"");
        }
        if (stopTime > 0) {
            body.append("stop");
            body.append("\":");
            body.append(stopTime);
            body.append(",\"");
        }
        body.append("limit");
        body.append("\":");
        body.append(limit);
        body.append("}");

        return StringUtils.toUtf8Bytes(body.toString());
    }
    @Override
    protected Transport createConnection(Packet packet) {
        return createParser(0);
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        // A missing packet, connection or server key returns null without setting error.
        if (packet == null) {
            return null;
        }
        Transport connection = packet.connection;
        if (connection == null) {
            return null;
        }
        if (client.getSecurity().usesSessionKey()) {
            return MessageBuilder.buildSessionPacket(
                false,
                buildRequestBody(),
                hostName,
                connection.getSessionId(),
                connection.getSequence(),
                accountName,
                null,
                null,
                null,
                null,
                null,
                false);
        }
        Verifier key = client.getSecurity().getServerKey();
        if (key == null) {
            return null;
        }
        return MessageBuilder.buildSignedPacket(
            false,
            buildRequestBody(),
            hostName,
            connection.getSessionId(),
            connection.getSequence(),
            accountName,
            null,
            null,
            null,
            null,
            key,
            false);
    }

    @Override
    protected void onConnectError(Packet packet) {
        error = "connect error";
        done = true;
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        if ((response == null) || (response.getType() != 0)) {
            error = "unknown response";
            done = true;
            return;
        }
        try {
            JSONObject root = new JSONObject(response.getRawText());
            String e = root.optString("error", "");
            if (!MediaUtils.isEmpty(e)) {
                setError(e);
                return;
            }
            JSONArray m = root.getJSONArray("messages");
            for (int i= 0; i < m.length(); ++i) {
                JSONObject msg = m.getJSONObject(i);
                // Server timestamps are in seconds and are stored as milliseconds, so a ts of 1700
                // becomes 1700000.
                long timestamp = msg.getLong("ts") * 1000;
                String author = msg.getString("sender");
                String type = msg.getString("type");
                String codec = msg.optString("codec");
                // Optional fields fall back to org.json defaults, an empty string or 0, when
                // absent. ts, sender, type and rid are required, and a missing one aborts the
                // whole reply through the catch below.
                byte[] codecHeader = ServiceLocator.getSettings().toBytes(msg.optString("codec_header"));
                int duration = msg.optInt("duration");
                String mkey = msg.optString("mkey");
                ByteTransform transform = null;
                // A byte transform is built only when mkey is non-empty; its hex text is decoded
                // to bytes first.
                if (!MediaUtils.isEmpty(mkey)) {
                    transform = ServiceLocator.getSettings().createTransform(StringUtils.hexToBytes(mkey));
                }
                String text = msg.optString("media");
                String note = msg.optString("text");
                String itemType = msg.optString("ct");
                String itemStatus = msg.optString("s");
                long itemTTS = msg.optLong("tts");
                String thumbnail = msg.optString("media_thumb");
                long rid = msg.getLong("rid");
                // For a Channel, level defaults to 1 and recipients come from the reply,
                // defaulting to 0; any other contact gets level 0 and one recipient.
                int level = (contact instanceof Channel) ? msg.optInt("level", 1) : 0;
                int recipients = (contact instanceof Channel) ? msg.optInt("recipients") : 1;

                messages.add(new RecordingInfo(
                    timestamp,
                    author,
                    type,
                    codec,
                    codecHeader,
                    duration,
                    transform,
                    text, note, itemType, itemStatus, itemTTS, thumbnail, rid,
                    level,
                    recipients));
            }

            // Both flags are set only after every message has been parsed; an empty messages array
            // still counts as loaded.
            loaded = true;
            finished = true;
        } catch (Throwable ex) {
            setError(ex.getClass().getName() + "; " + ex.getMessage());
            return;
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        error = "read error";
        done = true;
    }

    public String getError() {
        return this.error;
    }

    // callback - failed to send
    @Override
    protected void onSendError(Packet p) {
        error = "send error";
        done = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ItemList getMessages() {
        return messages;
    }

    @Override
    protected int timeoutMillis() {
        // Allows 60 seconds, against the 5-second timeouts of the other request tasks shown here.
        return 60000;
    }
}
