/*
 * Sends one update_info command to the current supernode with the email, phone and, when given, a
 * PayPal id and type. The constructor reads the account password as the login token and queues one
 * packet for a copy of the current supernode address. buildRequest rebuilds and signs the JSON
 * body each time it is called, and onResponse reads the reply's error field. Any reported error,
 * read failure or send failure sets done, which makes isSuccessful return false.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

/**
 * Request used to update user information on the server.
 */

public class UpdateInfoRequest extends RequestLoop {
    /**
     * Creates a request to update user information.
     * @param client User's client session.
     * @param email User's email address. This value can be null.
     * @param paypal Paypal account ID. This value can be null.
     * @param paypalType Type of paypal ID.
     * @param phone User's phone number. This value can be null.
     */
    public UpdateInfoRequest(ClientSession client, String email, String paypal, int paypalType, String phone) {
        super(client);
        this.email = email;
        this.paypal = paypal;
        this.paypalType = paypalType;
        this.phone = phone;
        token = this.client.getAccount().getPassword();
        SupernodeList supernodes = this.client.getSupernodes();
        ServerAddress sa = supernodes.getCurrent();
        if (sa != null) {
            sa = new ServerAddress(sa);
            // Without a current supernode nothing is queued, so no request is sent.
            requests.add(new Packet(sa));
        }
    }

    public static byte[] buildUpdateInfoBody(String email, String paypal, int paypalType, String phone, String loginToken) {
        // The timestamp is the device time base divided by 1000, written as a decimal string; it
        // is used both in the auth hash and as the ts field.
        String ts = Long.toString(TimeUtils.getDeviceTimeBase() / 1000L);
        // The auth value is the hex hash of the token, email, phone and timestamp concatenated,
        // with null email or phone taken as empty; e.g. email "a@b", phone null and ts "100" hash
        // the token followed by "a@b100".
        String auth = AppLog.builder(loginToken).append(email != null ? email : "").append((phone != null) ? phone : "").append(ts).toString();
        auth = StringUtils.hashToHex(auth);
        StringBuffer buf = new StringBuffer();
        // Produces {"command":"update_info","email":"...",} then, only when paypal is non-null,
        // "paypal":"...","paypal_type":N, and then "phone":"...","ts":N,"auth":"..."; ts and
        // paypal_type are unquoted numbers.
        buf.append("{\"").append("command").append("\":\"").append("update_info").append("\",\"").append("email").append("\":").append(JSONObject.quote(email != null ? email : ""))
                .append(",\"");
        if (paypal != null) {
            buf.append("paypal").append("\":").append(JSONObject.quote(paypal)).append(",\"").append("paypal_type").append("\":").append(paypalType).append(",\"");
        }

        buf.append("phone").append("\":").append(JSONObject.quote((phone != null) ? phone : "")).append(",\"").append("ts").append("\":")
                .append(ts).append(",\"").append("auth").append("\":").append(JSONObject.quote(auth)).append("}");
        return StringUtils.toUtf8Bytes(buf.toString());
    }

    @Override
    protected Transport createConnection(Packet rp) {
        return new TcpTransport();
    }

    @Override
    protected byte[] buildRequest(Packet rp) {
        if (rp == null) {
            return null;
        } else {
            Transport stream = rp.connection;
            if (stream == null) {
                return null;
            } else {
                byte[] body = buildUpdateInfoBody(this.email, this.paypal, this.paypalType, this.phone, this.token);
                byte[] result;
                // A secure target is signed without a verifier; any other target needs the active
                // session as the verifier, and without one no request body is produced.
                if (rp.target.isSecure()) {
                    result = MessageBuilder.buildSignedPacketAlt(true, body, this.hostName, stream.getSessionKey(), stream.getSessionId(), this.accountName, null, null, null, null, null, false);
                } else {
                    Verifier key = this.client.getActiveSession();
                    if (key == null) {
                        AppLog.logError("Can't update private info (public key is unknown)", "entry", "Can't update private info (public key is unknown)", (Throwable) null);
                        return null;
                    }

                    result = MessageBuilder.buildSignedPacketAlt(true, body, this.hostName, stream.getSessionKey(), stream.getSessionId(), this.accountName, null, null, null, null, key, false);
                }

                return result;
            }
        }
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        String error;
        if ((response != null) && (response.getType() == 0)) {
            try {
                JSONObject json = new JSONObject(response.getLength());
                error = json.optString("error", "");
            } catch (Throwable t) {
                error = AppLog.reflectThrowable(t, new StringBuilder(), "; ");
            }
        } else {
            error = "invalid response";
        }

        // Only a non-empty error, a parse failure or an invalid reply sets done, while finished is
        // set after every reply.
        if (!MediaUtils.isEmpty(error)) {
            Logger.logWarning("Failed to update info (" + error + ")");
            this.done = true;
        }

        this.finished = true;
    }

    @Override
    protected void onReadError(Packet packet) {
        this.done = true;
        super.onReadError(packet);
    }

    @Override
    protected void onSendError(Packet packet) {
        this.done = true;
        super.onSendError(packet);
    }

    @Override
    protected int timeoutMillis() {
        return 5000;
    }

    /**
     * Checks if this request was successful.
     * @return {@code true} if the request was successful.
     */
    public boolean isSuccessful() {
        // Returns true only if no failure has set done, so it also returns true before any reply
        // has been received.
        return !this.done;
    }

    /**
     * Account password read once in the constructor and used to build the auth hash.
     */
    private final String token;
    private final String email;
    private final String paypal;
    private final int paypalType;
    private final String phone;
}
