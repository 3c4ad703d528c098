/*
 * Base for tasks that send one JSON command to the server and read back a JSON reply whose only
 * checked field is error. Subclasses supply the body through buildBody. This class queues a single
 * untargeted packet, times the exchange from connect to reply, and signs the body with either the
 * session key or the server key. Outcomes end up in succeeded and errorText, and each reply or
 * failure reports its timing to the connection quality monitor.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.transport.ConnectionQualityMonitor;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

public abstract class JsonRequestTask extends RequestLoop {
    private String errorText;
    private boolean succeeded;
    private long startTime;

    protected JsonRequestTask(ClientSession session) {
        super(session);
        // Exactly one packet is queued, and no target is set on it here.
        requests.add(new Packet());
    }

    @Override
    protected int timeoutMillis() {
        return 5000;
    }

    @Override
    protected Transport connect(Packet p) {
        // Recorded just before connecting, so reportTiming measures the connect plus the request
        // and reply.
        startTime = TimeUtils.getElapsedMillis();
        return super.connect(p);
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return createParser(0);
    }

    /**
     * Called from buildRequest on every build rather than cached.
     */
    protected abstract byte[] buildBody();

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet != null) {
            Transport connection = packet.connection;
            if (connection != null) {
                // A session key takes precedence, and the server key is used only without it. If
                // that is missing too, the request is null and errorText says why.
                if (client.getSecurity().usesSessionKey()) {
                    return MessageBuilder.buildSessionPacket(
                            false,
                            buildBody(),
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
                if (key != null) {
                    return MessageBuilder.buildSignedPacket(
                            false,
                            buildBody(),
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
                } else {
                    errorText = "can't encrypt data";
                }
            } else {
                errorText = "can't create connection";
            }
        } else {
            errorText = "can't create packet";
        }
        return null;
    }

    @Override
    protected void onResponse(Packet packet) {
        reportTiming(true);
        ProtocolParser response = packet.response;
        // Cleared first, then set again on each failure path below.
        packet.failed = false;
        if ((response != null) && (response.getType() == 0)) {
            try {
                JSONObject root = new JSONObject(response.getRawText());
                String error = root.optString("error", "");
                if (!MediaUtils.isEmpty(error)) {
                    errorText = error;
                    done = true;
                    packet.failed = true;
                    return;
                }
                // A good reply sets succeeded and leaves done unchanged, unlike every failure
                // path.
                succeeded = true;
                return;
            } catch (Throwable ex) {
                errorText = ex.getClass().getName() + "; " + ex.getMessage();
                done = true;
                packet.failed = true;
                return;
            }
        } else {
            errorText = "unrecognized response";
            done = true;
            packet.failed = true;
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        reportTiming(false);
        done = true;
        packet.failed = true;
        errorText = "read error";
        super.onReadError(packet);
    }

    public String getErrorText() {
        return this.errorText;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    protected void onSendError(Packet p) {
        reportTiming(false);
        done = true;
        p.failed = true;
        errorText = "send error";
        super.onSendError(p);
    }

    private void reportTiming(boolean isSuccess) {
        ConnectionQualityMonitor cqm = client.getTransport();
        if (cqm != null) {
            // Successes report elapsed milliseconds since connect, so a connect at 1000 and a
            // reply at 1250 gives 250; failures report -1.
            cqm.onReceive(isSuccess ? (int)(TimeUtils.getElapsedMillis() - startTime) : -1);
        }
    }
}
