/*
 * Sends one subscribe command as a JSON request and only logs failures. buildSubscribeRequest
 * assembles the command from timeout settings and the current user list's state. buildRequest
 * wraps it in a signed or an encrypted packet, depending on the call state, and onResponse checks
 * the reply for an error field. Read and send errors set done before the base class handles them,
 * while a parsed response leaves done untouched.
 */
package com.seldezo.client.core;

import app.collections.Listenable;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.Transport;
import app.transport.ProtocolParser;
import app.codec.Verifier;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class SettingsSubscribeRequest extends RequestLoop {

    public SettingsSubscribeRequest(ClientSession client) {
        super(client);
        // A single queued packet means one subscribe request per instance.
        requests.add(new Packet());
    }

    private void logError(String error) {
        Logger.logWarning("Failed to send settings (" + error + ")");
    }

    private byte[] buildSubscribeRequest() {
        boolean permissionsGranted = client.isPermissionGranted();

        // The granted flag picks which pair of margins is used; integer division by 1000
        // truncates, so 65999 becomes 65.
        long timeout = (permissionsGranted ? NetworkConfig.getLoginTimeoutWithMargin() : NetworkConfig.getConnectTimeoutWithMargin()) / 1000;
        long udpTimeout = (permissionsGranted ? NetworkConfig.getWriteTimeoutWithMargin() : NetworkConfig.getReadTimeoutWithMargin()) / 1000;
        Listenable list = ServiceLocator.getUserList();
        // True only when a list exists, is enabled and the alwaysOn config value is true; the cast
        // unboxes that value.
        boolean enableUserList = list != null && list.isEnabled() && (boolean) AppGlobals.getConfig().alwaysOn().getValue();
        String lastBroadcastTitle = list != null ? list.getTitle() : null;
        String lastBroadcastDetails = list != null ? list.getSubtitle() : null;
        String lastBroadcastLocation = list != null ? list.getDetail() : null;
        String lastBroadcastToken = list != null ? list.getKey() : null;
        // The JSON is assembled by hand, with JSONObject.quote escaping each string; the last two
        // pairs take both key and value from the list, so their keys change with the list's state.
        String cmd =
                "{" +
                        JSONObject.quote("command") + ":" + JSONObject.quote("subscribe") + "," +
                        JSONObject.quote("timeout") + ":" + timeout + "," +
                        JSONObject.quote("udp_timeout") + ":" + udpTimeout + "," +
                        JSONObject.quote("connection_cookie") + ":" + JSONObject.quote(client.getAppName()) + "," +
                        JSONObject.quote("always_on") + ":" + enableUserList + "," +
                        JSONObject.quote(lastBroadcastTitle) + ":" + JSONObject.quote(lastBroadcastDetails) + "," +
                        JSONObject.quote(lastBroadcastLocation) + ":" + JSONObject.quote(lastBroadcastToken) +
                        "}";
        return StringUtils.toUtf8Bytes(cmd);
    }

    @Override
    protected Transport createConnection(Packet selectedPacket) {
        return createParser(0);
    }

    @Override
    protected byte[] buildRequest(Packet selectedPacket) {
        if (selectedPacket != null) {
            Transport mc = selectedPacket.connection;
            if (mc != null) {
                byte[] bytes = null;
                // An unencrypted call state gets a signed packet; otherwise the verifier encrypts
                // it, and without a verifier the method logs a warning and returns null.
                if (client.getCallState().isUnencrypted()) {
                    bytes = MessageBuilder.buildSignedPacket(
                            false,
                            buildSubscribeRequest(),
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
                                buildSubscribeRequest(),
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
                        logError("can't encrypt data");
                    }
                }
                return bytes;
            } else {
                logError("can't create connection");
            }
        } else {
            logError("can't create packet");
        }
        return null;
    }

    @Override
    protected void onResponse(Packet selectedPacket) {
        ProtocolParser gr = selectedPacket.response;
        // Stays at this default unless the reply parses; a missing error field yields the empty
        // string, which counts as success.
        String error = "invalid response";
        do {
            if (gr == null) {
                break;
            }
            if (gr.getType() != 0) {
                break;
            }
            try {
                JSONObject jobj = new JSONObject(gr.getLength());
                error = jobj.optString("error", "");
            } catch (Throwable t) {
                // Any Throwable, not only a JSON parse error, ends up as this message.
                error = "invalid json";
            }
        } while (false);
        // Nothing is logged for an empty error, so a valid reply stays silent.
        if (!MediaUtils.isEmpty(error)) {
            logError(error);
        }
    }

    @Override
    protected void onReadError(Packet selectedPacket) {
        // done is set before super is called, for both read and send errors.
        done = true;
        super.onReadError(selectedPacket);
    }

    @Override
    protected void onSendError(Packet selectedPacket) {
        done = true;
        super.onSendError(selectedPacket);
    }

    @Override
    protected int timeoutMillis() {
        return 5 * 1000;
    }
}
