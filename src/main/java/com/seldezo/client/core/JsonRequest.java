/*
 * Base for request loops that send one JSON payload and parse a JSON reply. A subclass supplies
 * the payload through buildPayload. buildRequest wraps that payload in a signed or an encrypted
 * packet, onResponse stores the parsed reply, and the error hooks record a short reason in
 * errorMessage. connect stamps a start time that reportLatency later turns into a round-trip
 * figure for the transport's quality monitor.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import com.seldezo.client.core.AppLog;
import app.transport.ConnectionQualityMonitor;
import app.transport.MessageBuilder;
import app.transport.Transport;
import app.transport.ProtocolParser;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

public abstract class JsonRequest extends RequestLoop {

    protected JsonRequest(ClientSession client) {
        super(client);
        // Exactly one packet is queued, so each instance carries a single request.
        requests.add(new Packet());
    }

    /**
     * Set in connect and read by reportLatency; holds TimeUtils.getElapsedMillis() at connection
     * start.
     */
    private long startTime;
    private JSONObject jsonResponse;

    /**
     * Holds the last failure reason; stays null until a build, send, read or response step fails,
     * and is not cleared by a later success.
     */
    private String errorMessage;
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null until onResponse parses a reply without an error field.
     */
    public JSONObject getResponse() {
        return jsonResponse;
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected Transport connect(Packet selectedPacket) {
        startTime = TimeUtils.getElapsedMillis();
        return super.connect(selectedPacket);
    }

    @Override
    protected Transport createConnection(Packet selectedPacket) {
        return createParser(0);
    }

    /**
     * Called by buildRequest each time a request is built.
     */
    protected abstract byte[] buildPayload();

    @Override
    protected byte[] buildRequest(Packet selectedPacket) {
        if (selectedPacket != null) {
            Transport mc = selectedPacket.connection;
            if (mc != null) {
                byte[] bytes = null;
                // A plain call state gets a signed packet; otherwise the call state's verifier
                // encrypts it, and without a verifier bytes stays null and null is returned.
                if (client.getCallState().isUnencrypted()) {
                    bytes = MessageBuilder.buildSignedPacket(
                            false,
                            buildPayload(),
                            hostName,
                            mc.getSessionId(),
                            mc.getSessionKey(),
                            accountName,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false);
                } else {
                    Verifier enc = client.getCallState().getVerifier();
                    if (enc != null) {
                        bytes = MessageBuilder.buildEncryptedPacket(
                                false,
                                buildPayload(),
                                hostName,
                                mc.getSessionId(),
                                mc.getSessionKey(),
                                accountName,
                                null,
                                null,
                                null,
                                null,
                                enc,
                                false);
                    } else {
                        errorMessage = "can't encrypt data";
                    }
                }
                return bytes;
            } else {
                errorMessage = "can't create connection";
            }
        } else {
            errorMessage = "can't create packet";
        }
        return null;
    }

    @Override
    protected void onResponse(Packet selectedPacket) {
        reportLatency(true);
        ProtocolParser gr = selectedPacket.response;
        // Starts as failed, and only the path that stores a reply clears it; each break leaves the
        // do-while(false) block early with the reason already set.
        boolean failed = true;
        do {
            if (gr == null) {
                errorMessage = "unrecognized response";
                break;
            }
            if (gr.getType() != 0) {
                errorMessage = "unrecognized response";
                break;
            }
            try {
                JSONObject resp = new JSONObject(gr.getLength());
                String error = resp.optString("error", "");
                // A non-empty error field counts as failure even though the JSON parsed.
                if (!MediaUtils.isEmpty(error)) {
                    errorMessage = error;
                    break;
                }
                jsonResponse = resp;
                failed = false;
            } catch (Throwable ex) {
                errorMessage = AppLog.describe(ex, new StringBuilder(), "; ");
                break;
            }
        } while (false);
        selectedPacket.failed = failed;
        if (failed) {
            // Only a failed reply sets the inherited done flag here; a good reply leaves it
            // unchanged.
            done = true;
        }
    }

    @Override
    protected void onReadError(Packet selectedPacket) {
        reportLatency(false);
        done = true;
        errorMessage = "read error";
        super.onReadError(selectedPacket);
    }

    /**
     * Unlike onReadError, a send error does not set done here.
     */
    @Override
    protected void onSendError(Packet selectedPacket) {
        reportLatency(false);
        errorMessage = "send error";
        super.onSendError(selectedPacket);
    }

    private void reportLatency(boolean success) {
        ConnectionQualityMonitor t = client.getTransport();
        if (t == null) {
            return;
        }
        // Success reports the milliseconds since connect, e.g. a start of 1000 and a current value
        // of 1250 gives 250; failure reports -1. The long difference is cast to int.
        t.onReceive(success ? (int) (TimeUtils.getElapsedMillis() - startTime) : -1);
    }

    @Override
    protected int timeoutMillis() {
        return 5 * 1000;
    }
}
