package com.seldezo.client.core;

import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.platform.AppStorage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs a user on to the network's login servers (command "logon"), the first step of a sign-in:
 * the answer carries the session id and refresh token, the server's public key, the supernodes to
 * subscribe to and the user's contact list. The login servers are tried in order until one
 * answers.
 *
 * Also holds the protocol version the client speaks and the per-user cached lists.
 */
public class LoginServerConnector extends RequestLoop {

    /** Protocol version sent in logon, subscribe and status requests. */
    private static final int PROTOCOL_VERSION = 2;

    public static int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    /** Drops the lists (favourites and the like) cached for the user from the last logon. */
    public static void clearCachedLists(String username, String password) {
        if (username == null || username.length() == 0) {
            return;
        }
        AppStorage.getInstance().remove(listsKey(username));
    }

    static String listsKey(String username) {
        return "lists_" + username.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Downloads the network's config from endpoint (the network URL) and returns it, or null when
     * it could not be had. Blocks the calling thread.
     */
    public static com.seldezo.platform.ServerConfig fetchAlternateConfig(String endpoint, Object callback) {
        if (endpoint == null || endpoint.length() == 0) {
            return null;
        }
        final com.seldezo.platform.ServerConfig config = new com.seldezo.platform.ServerConfig((String) null);
        final boolean[] result = new boolean[1];
        final Object lock = new Object();
        final boolean[] doneFlag = new boolean[1];
        config.downloadConfig(endpoint, new app.collections.ErrorListener() {
            @Override
            public void onMessage(String text) {
                synchronized (lock) {
                    result[0] = true;
                    doneFlag[0] = true;
                    lock.notifyAll();
                }
            }

            @Override
            public void onError(app.collections.ErrorType type) {
                synchronized (lock) {
                    doneFlag[0] = true;
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            long until = System.currentTimeMillis() + NetworkConfig.getConnectTimeoutWithMargin();
            while (!doneFlag[0]) {
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return result[0] ? config : null;
    }

    /** The config of the network that customization names (its URL), fetched as fetchAlternateConfig does. */
    public static com.seldezo.platform.ServerConfig getServerKey(Object customization, Object callback) {
        String url = null;
        if (customization instanceof ClientSession.Profile) {
            url = ((ClientSession.Profile) customization).getUrl();
        } else if (customization instanceof com.seldezo.platform.ServerEndpoints) {
            url = ((com.seldezo.platform.ServerEndpoints) customization).getWebAddress();
        } else if (customization != null) {
            url = customization.toString();
        }
        return fetchAlternateConfig(url, callback);
    }

    // ------------------------------------------------------------------ the logon request

    private final String username;
    private final String password;
    private String command = "logon";
    private String[] fields;
    private boolean succeeded;
    private int errorCode = 10;
    private String errorText;
    private JSONObject answer;

    /**
     * A logon of username with password to the login servers (tried in order). Run it with run();
     * the outcome is read with the getters.
     */
    public LoginServerConnector(ClientSession client, ServerAddress[] logins, String username, String password) {
        super(client);
        this.username = username;
        this.password = password;
        if (logins != null) {
            for (ServerAddress login : logins) {
                if (login != null) {
                    requests.add(new Packet(new ServerAddress(login)));
                }
            }
        }
        if (requests.size() == 0) {
            errorText = "no login server";
            done = true;
        }
    }

    /**
     * Another command of the login servers for username with password (create_account: the new
     * account; change_password: the current one), with its other fields as name, value pairs.
     */
    public LoginServerConnector(ClientSession client, ServerAddress[] logins, String username, String password, String command, String... fields) {
        this(client, logins, username, password);
        this.command = command;
        this.fields = fields;
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return new TcpTransport();
    }

    private byte[] buildPayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("command", command);
            json.put("v", PROTOCOL_VERSION);
            json.put("username", username);
            json.put("password", password); // the account keeps it as its MD5 hex (StringCompare.encode)
            json.put("did", client.getDeviceId());
            json.put("connection_cookie", client.getAppName());
            for (int i = 0; fields != null && i + 1 < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
        } catch (org.json.JSONException e) {
            return null;
        }
        return StringUtils.toUtf8Bytes(json.toString());
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        if (packet == null || packet.connection == null) {
            return null;
        }
        byte[] payload = buildPayload();
        if (payload == null) {
            return null;
        }
        return MessageBuilder.buildSignedPacket(false, payload, username, null, null, client.getDomain(), null, null, null,
                null, null, false);
    }

    @Override
    protected int timeoutMillis() {
        return NetworkConfig.getLoginTimeoutWithMargin();
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        if (response != null && response.getType() == 0) {
            try {
                JSONObject json = new JSONObject(response.getLength());
                String error = json.optString("error", "");
                if (error.length() == 0 && json.optBoolean("success", true)) {
                    answer = json;
                    succeeded = true;
                    errorCode = -1;
                    errorText = null;
                    String lists = json.optJSONObject("lists") != null ? json.optJSONObject("lists").toString() : null;
                    if (lists != null) {
                        AppStorage.getInstance().putString(listsKey(username), lists);
                    }
                } else {
                    // Credentials refused: code 1 ends the sign-in instead of retrying.
                    errorCode = json.optInt("code", 1);
                    errorText = error;
                }
            } catch (Throwable e) {
                errorText = "bad logon answer";
            }
        }
        // One answer (success or refusal) settles the logon; the other servers are not asked.
        finished = true;
    }

    @Override
    protected void onConnectError(Packet packet) {
        errorText = "can't connect to the login server";
        super.onConnectError(packet);
    }

    @Override
    protected void onReadError(Packet packet) {
        errorText = "no answer from the login server";
        super.onReadError(packet);
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /** -1 after success; 1 for refused credentials; 10 when no login server answered. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getSessionId() {
        return answer != null ? answer.optString("sid", null) : null;
    }

    public String getRefreshToken() {
        return answer != null ? answer.optString("refresh_token", null) : null;
    }

    /** The account's flags ("f") and their offset ("foff"), and its feature bits ("features"), as the account's settings keep them. */
    public long getFlags() {
        return answer != null ? answer.optLong("f") : 0L;
    }

    public long getFlagsOffset() {
        return answer != null ? answer.optLong("foff") : 0L;
    }

    public long getFeatures() {
        return answer != null ? answer.optLong("features") : 0L;
    }

    public String getFullName() {
        return answer != null ? answer.optString("full_name", null) : null;
    }

    public String getNetwork() {
        return answer != null ? answer.optString("network", null) : null;
    }

    /** The server's public key (Base64 X.509), or null. */
    public String getServerPublicKey() {
        return answer != null ? answer.optString("public_key", null) : null;
    }

    /** The supernodes to subscribe to, as addresses. */
    public ServerAddress[] getSupernodes() {
        JSONArray list = answer != null ? answer.optJSONArray("supernodes") : null;
        if (list == null || list.length() == 0) {
            return null;
        }
        ServerAddress[] nodes = new ServerAddress[list.length()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new ServerAddress(list.optString(i));
        }
        return nodes;
    }

    /** The user's contact list ({users, channels, blocked}), or null. */
    public JSONObject getContacts() {
        return answer != null ? answer.optJSONObject("contacts") : null;
    }

    /** The settings the network's administrators set for the user (app and account settings), or null. */
    public JSONObject getSettings() {
        return answer != null ? answer.optJSONObject("settings") : null;
    }

    public long getProfileTimestamp() {
        return answer != null ? answer.optLong("profile_ts") : 0L;
    }
}
