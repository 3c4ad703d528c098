/*
 * Builds and sends one channel moderation command, such as block, mute, kick or a role change, for
 * a named user. The constructor turns the numeric command and optional duration into a JSON body,
 * then looks up the channel's address and key. It queues a single packet only when both are known;
 * otherwise it records errorText and queues nothing. RequestLoop then calls createConnection and
 * buildRequest, which signs the stored body with the channel key, and reports back through
 * onResponse, onReadError or onSendError. Callers read success and getErrorText afterwards.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.contacts.Channel;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;

import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

public class ChannelModerationTask extends RequestLoop {

    /**
     * Passes a duration of 0, so the payload carries no duration or release fields.
     */
    public ChannelModerationTask(ClientSession session, Channel channel, int command, String username) {
        this(session, channel, command, username, 0);
    }

    // duration is in milliseconds and is sent only when positive
    public ChannelModerationTask(ClientSession session, Channel channel, int command, String username, long duration) {
        super(session);
        StringBuilder payload = new StringBuilder();
        payload.append("{\"");
        payload.append("command");
        payload.append("\":\"");
        String commandName = "";
        // Codes 1 to 11 map to command names; any other code leaves commandName empty, and the
        // body is sent with an empty command string.
        switch (command) {
            case 1:
                commandName = "channel_block";
                break;
            case 2:
                commandName = "channel_unblock";
                break;
            case 3:
                commandName = "add_moderator";
                break;
            case 4:
                commandName = "remove_moderator";
                break;
            case 5:
                commandName = "add_admin";
                break;
            case 6:
                commandName = "remove_admin";
                break;
            case 7:
                commandName = "add_trusted";
                break;
            case 8:
                commandName = "remove_trusted";
                break;
            case 9:
                commandName = "channel_mute";
                break;
            case 10:
                commandName = "channel_unmute";
                break;
            case 11:
                commandName = "channel_kick";
                break;
        }
        payload.append(commandName);
        payload.append("\",\"");
        payload.append("username");
        payload.append("\":");
        payload.append(JSONObject.quote(username));
        // Both fields are whole seconds, truncated: a duration of 90500 ms sends 90. Release is
        // the device time base plus the duration, treated as milliseconds, divided by 1000.
        if (duration > 0) {
            payload.append(",\"");
            payload.append("duration");
            payload.append("\":");
            payload.append(duration / 1000);
            payload.append(",\"");
            payload.append("release");
            payload.append("\":");
            payload.append((TimeUtils.getDeviceTimeBase() + duration) / 1000);
        }
        payload.append("}");
        requestBody = StringUtils.toUtf8Bytes(payload.toString());

        // get channel address and public key
        ServerAddress address = (channel != null ? channel.getMainMessage() : null);
        if (address != null) {
            publicKey = channel.getGroupInfo();
            if (publicKey != null) {
                Packet packet = new Packet();
                packet.target = address;
                requests.add(packet);
            } else {
                errorText = "public key is unknown";
            }
        } else {
            errorText = "location is unknown";
        }
    }

    /**
     * Built once in the constructor and reused by every buildRequest call.
     */
    private byte[] requestBody;
    private Verifier publicKey;
    private String errorText;
    /**
     * Starts true and becomes false only when the server answers with a non-empty error field.
     */
    protected boolean success = true;

    @Override
    protected int timeoutMillis() {
        return 5000;
    }

    @Override
    protected Transport createConnection(Packet packet) {
        // Uses createParser(1), the same argument ReceiptSenderTask passes when it needs a
        // UdpConnection.
        return createParser(1);
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet != null) {
            Transport connection = packet.connection;
            if (connection != null) {
                // Signed with the channel's own key taken in the constructor, not the client's
                // server key.
                return MessageBuilder.buildSignedPacket(
                    false,
                    requestBody,
                    hostName,
                    connection.getSessionId(),
                    connection.getSequence(),
                    accountName,
                    null,
                    null,
                    null,
                    null,
                    publicKey,
                    false);
            }
            errorText = "no connection";

        } else {
            errorText = "unknown error";
        }
        return null;
    }


    @Override
    protected void onResponse(Packet packet) {
        // Any response ends the task. For a missing, non-zero-type or unparsable response, only
        // errorText records the problem and success keeps its earlier value.
        finished = true;
        ProtocolParser response = packet.response;
        if ((response == null) || (response.getType() != 0)) {
            errorText = "bad response";
            return;
        }
        try {
            JSONObject root = new JSONObject(response.getRawText());
            String error = root.optString("error", "");
            if (error.length() > 0) {
                errorText = error;
                success = false;
            } else {
                success = true;
            }
        } catch (Throwable ex) {
            errorText = "bad json: " + ex;
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        done = true;
        errorText = "read error";
        super.onReadError(packet);
    }

    public String getErrorText() {
        return this.errorText;
    }

    // callback - failed to send
    @Override
    protected void onSendError(Packet p) {
        done = true;
        errorText = "send error";
        super.onSendError(p);
    }
}
