/*
 * Request loop that asks one server for a user's private account details and keeps them in fields
 * that the getters read. The constructor queues a single packet copied from the supernode server
 * address. buildRequest signs a small get_user_info JSON command. onResponse fills the email,
 * phone and paypal fields and the two verified flags, and isLoaded tells whether a reply was
 * parsed without error.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;

import org.json.JSONObject;

public class UserInfoRequest extends RequestLoop {
    private String
        username;
    private boolean
        phoneVerified;
    private boolean
        emailVerified;
    /**
     * Set only after a reply with an empty error field; it stays false on send, read or parse
     * failures.
     */
    private boolean
        loaded;
    private String
        email;
    private String
        phone;
    private String
        paypal;

    public UserInfoRequest(ClientSession client, String username) {
        super(client);
        this.username = username;
        // With no server address nothing is queued, so nothing is sent and isLoaded stays false.
        ServerAddress address = this.client.getSupernodes().getServer();
        if (address != null) {
            this.requests.add(new Packet(new ServerAddress(address)));
        }
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return new TcpTransport();
    }

    /**
     * For example, the username ann yields {"command":"get_user_info","username":"ann"} as UTF-8
     * bytes, with quote escaping the name.
     */
    private static byte[] buildRequest(String username) {
        StringBuilder sb = AppLog.builderOf("{\"", "command", "\":\"", "get_user_info", "\",\"");
        sb.append("username");
        sb.append("\":");
        sb.append(JSONObject.quote(username));
        sb.append("}");
        return StringUtils.toUtf8Bytes(sb.toString());
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        String msg;
        if (packet != null) {
            Transport connection = packet.connection;
            if (connection != null) {
                // A secure target gets no verifier. Otherwise the client's verifier signs the
                // command, and without one an error is logged and null is returned.
                if (packet.target.isSecure()) {
                    return MessageBuilder.buildSignedPacket(true, buildRequest(this.username), this.hostName, connection.getAddress(), connection.getPort(), this.accountName, null, null, null, null, null, false);
                }
                Verifier verifier = this.client.getVerifier();
                if (verifier != null) {
                    return MessageBuilder.buildSignedPacket(true, buildRequest(this.username), this.hostName, connection.getAddress(), connection.getPort(), this.accountName, null, null, null, null, verifier, false);
                }
                msg = "Can't request private info (can't encrypt data)";
                AppLog.logError(msg, "entry", msg, (Throwable) null);
            } else {
                msg = "Can't request private info (can't create connection)";
                AppLog.logError(msg, "entry", msg, (Throwable) null);
            }
        }
        return null;
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        if ((response != null) && (response.getType() == 0)) {
            // Parse errors are swallowed by the catch, which leaves the fields unset and loaded
            // false.
            try {
                JSONObject json = new JSONObject(response.getLength());
                String error = json.optString("error", "");
                if (error.length() == 0) {
                    // optString without a default returns an empty string for a missing key, and
                    // optBoolean returns false.
                    this.email = json.optString("email");
                    this.phone = json.optString("phone");
                    this.paypal = json.optString("paypal");
                    this.phoneVerified = json.optBoolean("phone_verified");
                    this.emailVerified = json.optBoolean("email_verified");
                    this.loaded = true;
                } else {
                    // A server error is only logged; the fields stay unset and loaded stays false.
                    Logger.logWarning("Failed to get user info for " + this.username + " (" + error + ")");
                }
            } catch (Throwable th) {
            }
        }
        // finished is set after every response, parsed or not.
        this.finished = true;
    }

    @Override
    protected void onReadError(Packet packet) {
        this.done = true;
        super.onReadError(packet);
    }

    public String getEmail() {
        return this.email;
    }

    public boolean isEmailVerified() {
        return this.emailVerified;
    }

    public String getPhone() {
        return this.phone;
    }

    public boolean isPhoneVerified() {
        return this.phoneVerified;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    protected void onSendError(Packet packet) {
        this.done = true;
        super.onSendError(packet);
    }

    @Override
    protected int timeoutMillis() {
        // Each exchange is allowed five seconds.
        return 5000;
    }
}
