/*
 * Stand-in server (stubs/server): the HTTP side services the app calls, served by path whatever
 * host name the request used (com.sun.net.httpserver on the loopback interface):
 *   /download/android-servers.config  the network definition (ServerConfig.downloadConfig)
 *   /find_channels /search_trending /suggest_query   channel search (ServerEndpoints)
 *   /bluetoothle/list /categories/list /languages/list /consumerupsell/...   content
 *   /share/meta /share/upload/<id>    message sharing (MessageShareSender)
 *   /abusive-user /abusive-channel /report/ /feedback   abuse and problem reports (ReportSender,
 *                                      FeedbackReportTask posts its form to the network's web address + report/)
 *   /messages                          news bot (NewsFetcher)
 *   /update/                           the app version offered (UniversalApkPlugin's update check)
 *   /check                             connectivity check
 *   /users/..., /channels/..., /info/..., /channels-names   profile and invitation look-ups
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HttpSide {
    private final StubServer server;
    private final Hub hub;
    private final HttpServer http;
    private final Map<String, JSONObject> shares;
    private final Map<String, byte[]> shareData;
    /** Reports received, newest last, for tests and the start command to look at. */
    final List<JSONObject> reports;

    /** Plain HTTP, or HTTPS when a TLS context is given; a twin shares its stored shares and reports. */
    HttpSide(StubServer server, Hub hub, int port, SSLContext tls, HttpSide twin) throws IOException {
        this.server = server;
        this.hub = hub;
        shares = twin != null ? twin.shares : new ConcurrentHashMap<>();
        shareData = twin != null ? twin.shareData : new ConcurrentHashMap<>();
        reports = twin != null ? twin.reports : new ArrayList<>();
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (tls != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            http = https;
        } else {
            http = HttpServer.create(address, 0);
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    int port() {
        return http.getAddress().getPort();
    }

    void start() {
        http.start();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void route(HttpExchange ex) throws IOException, JSONException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/download/android-servers.config") || path.endsWith("android-servers.config")) {
                send(ex, 200, "application/json", server.serversConfig().toString(2));
            } else if (path.endsWith("/find_channels") || path.endsWith("/search_trending") || path.endsWith("/suggest_query")) {
                search(ex, q);
            } else if (path.endsWith("/bluetoothle/list")) {
                json(ex, new JSONObject().put("bluetoothle", hub.dir.bluetoothle));
            } else if (path.endsWith("/categories/list")) {
                json(ex, new JSONObject().put("categories", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("name", "Work"))
                        .put(new JSONObject().put("id", 2).put("name", "Talk"))));
            } else if (path.endsWith("/languages/list")) {
                json(ex, new JSONObject().put("languages", new JSONArray()
                        .put(new JSONObject().put("code", "en").put("name", "English"))));
            } else if (path.contains("/consumerupsell/")) {
                json(ex, new JSONObject().put("items", new JSONArray()));
            } else if (path.endsWith("/share/meta")) {
                shareMeta(ex, body);
            } else if (path.contains("/share/upload/")) {
                String id = path.substring(path.indexOf("/share/upload/") + 14);
                if (!shares.containsKey(id)) {
                    json(ex, new JSONObject().put("status", "error").put("error", 404).put("message", "unknown share"));
                } else {
                    shareData.put(id, body);
                    json(ex, new JSONObject().put("status", "success").put("ID", id).put("URL", shareUrl(id)));
                }
            } else if (path.startsWith("/share/")) {
                byte[] data = shareData.get(path.substring(7));
                if (data == null) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    sendBytes(ex, 200, "application/octet-stream", data);
                }
            } else if (path.endsWith("/abusive-user") || path.endsWith("/abusive-channel") || path.contains("/report")
                    || path.endsWith("/feedback")) {
                report(ex, path, body);
            } else if (path.endsWith("/update/")) {
                // the app version the network offers (StubServer.setUpdate), as UpdateCheckHandler reads it
                JSONObject u = server.update;
                json(ex, u == null ? 404 : 200, u == null ? new JSONObject().put("error", "no update") : u);
            } else if (path.endsWith("/messages")) {
                json(ex, new JSONObject().put("ts", System.currentTimeMillis() / 1000)
                        .put("presentation", new JSONObject().put("name", "News"))
                        .put("messages", hub.dir.news));
            } else if (path.endsWith("/check")) {
                send(ex, 200, "text/plain", "OK");
            } else if (path.contains("/users/") || path.startsWith("/user")) {
                String name = lastPart(path, q.get("name"));
                Directory.User u = hub.dir.user(name);
                if (u == null) {
                    json(ex, 404, new JSONObject().put("error", "not found"));
                } else {
                    json(ex, new JSONObject().put("name", u.name).put("full_name", u.fullName).put("type", "user"));
                }
            } else if (path.contains("/channels-names")) {
                // channels: names, or keys with iskey=true (a channel's key is its name here); the answer is an
                // array of {channel, key} as the client's channel-link, QR and invitation look-ups read it
                JSONArray a = new JSONArray();
                String list = q.getOrDefault("channels", "");
                for (String n : list.split(",")) {
                    Directory.Channel c = hub.dir.channel(n);
                    if (c != null) {
                        a.put(new JSONObject().put("channel", c.name).put("key", c.name).put("description", c.description));
                    }
                }
                send(ex, 200, "application/json", a.toString());
            } else if (path.contains("/app/aso/") && path.endsWith("/credentials")) {
                // a network sign-in QR code's credentials (CredentialsCallback): the code is the user's name here
                Directory.User u = hub.dir.user(lastPart(path.substring(0, path.length() - 12), null));
                json(ex, u == null ? new JSONObject().put("code", "500") : new JSONObject().put("code", "200")
                        .put("network", hub.dir.network).put("username", u.name).put("password", Crypto.md5Hex(u.password)));
            } else if (path.contains("/info/") && hub.dir.user(lastPart(path, q.get("name"))) != null) {
                // a user's invitation (the invite link carries the user's name as its code): who invites; it names no channels
                json(ex, new JSONObject().put("from", hub.dir.user(lastPart(path, q.get("name"))).name).put("channels", new JSONArray()));
            } else if (path.contains("/channels/") || path.contains("/info/")) {
                String name = lastPart(path, q.get("name"));
                Directory.Channel c = hub.dir.channel(name);
                if (c == null) {
                    json(ex, 404, new JSONObject().put("error", "not found"));
                } else {
                    json(ex, new JSONObject().put("name", c.name).put("description", c.description)
                            .put("type", "channel").put("users", c.members.size()));
                }
            } else {
                json(ex, 404, new JSONObject().put("error", "not found"));
            }
        } catch (RuntimeException e) {
            json(ex, 500, new JSONObject().put("error", String.valueOf(e)));
        }
    }

    /** Channels whose name or description holds the text, in ChannelSearchCallback's parallel arrays. */
    private void search(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String text = q.getOrDefault("name", q.getOrDefault("q", q.getOrDefault("query", ""))).toLowerCase(Locale.ROOT);
        JSONArray names = new JSONArray();
        JSONArray subscribers = new JSONArray();
        JSONArray owners = new JSONArray();
        JSONArray descriptions = new JSONArray();
        JSONArray online = new JSONArray();
        for (Directory.Channel c : hub.dir.channels()) {
            if (text.isEmpty() || c.name.toLowerCase(Locale.ROOT).contains(text)
                    || c.description.toLowerCase(Locale.ROOT).contains(text)) {
                names.put(c.name);
                subscribers.put(c.members.size());
                owners.put(c.admins.isEmpty() ? "" : c.admins.iterator().next());
                descriptions.put(c.description);
                online.put(hub.channelStatus(c, "").optInt("users_online"));
            }
        }
        json(ex, new JSONObject().put("channel_list", names).put("subscribers", subscribers).put("owner", owners)
                .put("channel_description", descriptions).put("channel_online", online));
    }

    private void shareMeta(HttpExchange ex, byte[] body) throws IOException, JSONException {
        JSONObject meta;
        try {
            meta = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            json(ex, 400, new JSONObject().put("status", "error").put("error", 400).put("message", "invalid json"));
            return;
        }
        String id = Integer.toHexString(meta.toString().hashCode() & 0x7fffffff) + Long.toHexString(System.nanoTime() & 0xffff);
        shares.put(id, meta);
        json(ex, new JSONObject().put("status", "success").put("ID", id).put("URL", shareUrl(id)));
    }

    private String shareUrl(String id) {
        return server.getNetworkUrl() + "share/" + id;
    }

    private void report(HttpExchange ex, String path, byte[] body) throws IOException, JSONException {
        String text = new String(body, StandardCharsets.UTF_8);
        // a JSON report (ReportSender) or a form's fields (FeedbackReportTask: username, timestamp, version, data)
        JSONObject r = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject(query(text));
        r.put("path", path);
        synchronized (reports) {
            reports.add(r);
        }
        json(ex, new JSONObject().put("status", "success"));
    }

    private static String lastPart(String path, String fallback) {
        if (fallback != null && !fallback.isEmpty()) {
            return fallback;
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) {
            return m;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        json(ex, 200, o);
    }

    private static void json(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json", o.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        sendBytes(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
