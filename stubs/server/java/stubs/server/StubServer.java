/*
 * Stand-in server (stubs/server): a small local replacement for the app's own server, which can't
 * be had here. It listens on the loopback interface only:
 *   - one TCP port that speaks the app's framing in plain TCP or, when the client opens with a TLS
 *     handshake, TLS (certificate CN=localhost from the project's own zes root CA, keys/);
 *   - UDP on the same port number for voice data and keep-alives;
 *   - an HTTP port and an HTTPS port for the side services (HttpSide); the TCP port also takes an
 *     HTTPS proxy's CONNECT to the HTTPS side (hosts the app fixes, reached as a proxy setting);
 * Users, passwords, contacts and channels come from data.json. Start it in-process with
 * StubServer.start(0) (free ports) or run main (ports from the arguments, default 28225 and 28280,
 * the ones src/main/assets/servers.config names). The app finds it through servers.config (host
 * "localhost") or through the network URL setting pointed at getNetworkUrl().
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer implements Closeable {
    public static final String HOST = "localhost";
    public static final int DEFAULT_PORT = 28225;
    public static final int DEFAULT_HTTP_PORT = 28280;

    private final File baseDir;
    private final Hub hub;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final HttpSide http;
    private final HttpSide https;
    private final SSLSocketFactory tlsFactory;
    private final Map<SocketAddress, Peer.Udp> udpPeers = new ConcurrentHashMap<>();
    private volatile boolean closed;
    /** The clients' TCP links: closeLinks ends them, as a server that goes down does. */
    private final Set<Socket> links = ConcurrentHashMap.newKeySet();

    private StubServer(File baseDir, int port, int httpPort) throws Exception {
        this.baseDir = baseDir;
        File keys = new File(baseDir, "keys");
        Directory dir = new Directory(new File(baseDir, "data.json"));
        hub = new Hub(this, dir, new Crypto(keys));
        tlsFactory = tlsContext(keys).getSocketFactory();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(loopback, port));
        DatagramSocket u;
        try {
            u = new DatagramSocket(new InetSocketAddress(loopback, tcp.getLocalPort()));
        } catch (SocketException e) {
            u = new DatagramSocket(new InetSocketAddress(loopback, 0));
        }
        udp = u;
        http = new HttpSide(this, hub, httpPort, null, null);
        https = new HttpSide(this, hub, 0, tlsContext(keys), http);
    }

    /** Starts on the given TCP port (0 = a free one) with a free HTTP port. */
    public static StubServer start(int port) throws Exception {
        return start(port, 0);
    }

    public static StubServer start(int port, int httpPort) throws Exception {
        StubServer s = new StubServer(findBaseDir(), port, httpPort);
        s.run();
        return s;
    }

    /** stubs/server of this checkout: the system property stubs.server.dir, or found from the working directory up. */
    static File findBaseDir() {
        String p = System.getProperty("stubs.server.dir");
        if (p != null) {
            return new File(p);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/server");
            if (new File(candidate, "data.json").isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstubs.server.dir");
    }

    private static SSLContext tlsContext(File keys) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keys, "server.p12"))) {
            ks.load(in, "stubserver".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubserver".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void run() {
        daemon("stub-server-tcp", this::acceptLoop);
        daemon("stub-server-udp", this::udpLoop);
        http.start();
        https.start();
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = tcp.accept();
                links.add(s);
                daemon("stub-server-link", () -> serve(s));
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    /** Plain TCP, or TLS when the first byte is a TLS handshake record (0x16). */
    private void serve(Socket raw) {
        Peer.Tcp peer = null;
        try {
            raw.setTcpNoDelay(true);
            PushbackInputStream probe = new PushbackInputStream(raw.getInputStream(), 1);
            int first = probe.read();
            if (first < 0) {
                raw.close();
                return;
            }
            if (first == 'C') {
                probe.unread(first);
                tunnel(raw, probe);
                return;
            }
            Socket s;
            InputStream in;
            if (first == 0x16) {
                SSLSocket ssl = (SSLSocket) tlsFactory.createSocket(raw, new ByteArrayInputStream(new byte[] {(byte) first}), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                s = ssl;
                in = ssl.getInputStream();
            } else {
                probe.unread(first);
                s = raw;
                in = probe;
            }
            peer = new Peer.Tcp(s, s instanceof SSLSocket);
            Frame f;
            while ((f = Frame.read(in)) != null) {
                hub.handle(peer, f);
            }
        } catch (IOException e) {
            // the link ended
        } finally {
            links.remove(raw);
            if (peer != null) {
                peer.close();
                hub.onClosed(peer);
            } else {
                try {
                    raw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * An HTTPS proxy's CONNECT (a run reaches a host the app fixes, such as the news bot's, by
     * pointing https.proxyHost/https.proxyPort here): whatever host it names, the link is tunnelled
     * to the HTTPS side, whose certificate also names those hosts.
     */
    private void tunnel(Socket client, InputStream in) throws IOException {
        // the request line and headers, up to the blank line
        for (int c, n = 0; n < 4 && (c = in.read()) >= 0; ) {
            n = c == '\r' || c == '\n' ? n + 1 : 0;
        }
        Socket https = new Socket(InetAddress.getLoopbackAddress(), getHttpsPort());
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        daemon("stub-server-tunnel", () -> pipe(https, client));
        try (Socket h = https) {
            in.transferTo(h.getOutputStream());
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // either side closed
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[65536];
        while (!closed) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                udp.receive(dp);
                Peer.Udp peer = udpPeers.computeIfAbsent(dp.getSocketAddress(), a -> new Peer.Udp(udp, a));
                byte[] d = dp.getData();
                if (dp.getLength() >= 2 && d[dp.getOffset()] == 'R' && d[dp.getOffset() + 1] == 'L') {
                    // A relay probe (MessageBuilder.buildRelayPacket: "RL" + network): echoed, this
                    // server relays UDP itself.
                    udp.send(new DatagramPacket(d, dp.getOffset(), dp.getLength(), dp.getSocketAddress()));
                    continue;
                }
                Frame f = Frame.parse(d, dp.getOffset(), dp.getLength());
                hub.handle(peer, f);
            } catch (IOException | RuntimeException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    /** The supernode and login address as the client writes it ("host:port"). */
    String location() {
        return HOST + ":" + getPort();
    }

    public int getPort() {
        return tcp.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public int getHttpPort() {
        return http.port();
    }

    /** The same services over HTTPS (certificate CN=localhost from the zes root CA). */
    public int getHttpsPort() {
        return https.port();
    }

    /** Abuse and problem reports posted to the HTTP side so far (JSON texts, oldest first). */
    public java.util.List<String> getReports() {
        java.util.List<String> out = new java.util.ArrayList<>();
        synchronized (http.reports) {
            for (org.json.JSONObject r : http.reports) {
                out.add(r.toString());
            }
        }
        return out;
    }

    /** The app version this network offers at its update address; none (404) until setUpdate. */
    volatile JSONObject update;

    /** Offers a version of the app's package at the network's update address, as a new release does. */
    public void setUpdate(String version, String packageName) throws JSONException {
        update = new JSONObject().put("version", version).put("package", packageName).put("note", "Version " + version)
                .put("url", getNetworkUrl() + "download/" + packageName + ".apk");
    }

    /** Sets a setting of the user as the network's administrators do; the user gets it at the next logon. */
    public void setUserSetting(String user, String name, Object value) throws JSONException {
        Directory.User u = hub.dir.user(user);
        synchronized (u) {
            u.settings.put(name, value);
        }
    }

    /** A dispatcher takes the dispatch channel's oldest pending call: its members get call_taken. */
    public void takeCall(String channel, String dispatcher) throws JSONException {
        hub.dispatchCall(channel, true, dispatcher);
    }

    /** The dispatch channel's oldest call ends (reason "disconnect" or another): its members get call_ended. */
    public void endCall(String channel, String reason) throws JSONException {
        hub.dispatchCall(channel, false, reason);
    }

    /** The network's administrators give the user back the use of the app: enable_user_interactions to the user. */
    public void enableUserInteractions(String user) throws JSONException {
        hub.command(user, new JSONObject().put("command", "enable_user_interactions"));
    }

    /** A slow link: the command's requests are answered only once release() is called; held() counts them. */
    public void hold(String command) {
        hub.hold(command);
    }

    public void release() {
        hub.hold(null);
    }

    public int held() {
        return hub.held;
    }

    /** The profile the user's update_profile requests have set so far (a copy). */
    public JSONObject getProfile(String user) throws JSONException {
        Directory.User u = hub.dir.user(user);
        synchronized (u) {
            return new JSONObject(u.profile.toString());
        }
    }

    /** Whether voice goes to the user over UDP: a datagram link registered by its keep-alive, and no disable_udp. */
    public boolean usesUdp(String user) {
        Hub.Presence pr = hub.presence(user);
        return pr != null && pr.udp != null && !pr.udpDisabled;
    }

    /** The push token the user's device last subscribed with (null when none). */
    public String getPushToken(String user) {
        Hub.Presence pr = hub.presence(user);
        return pr == null ? null : pr.pushToken;
    }

    /** The user's contacts as its next sign-in gets them (logon's contacts: users, channels, contact_list ...). */
    public JSONObject getContactList(String user) {
        try {
            return hub.contactList(hub.dir.user(user));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items of the user's list (favorites: the list_add_items / list_remove_items kept), as logon's lists give them. */
    public java.util.List<String> getList(String user, String list) {
        Directory.User u = hub.dir.user(user);
        synchronized (u) {
            return new java.util.ArrayList<>(u.lists.getOrDefault(list, new java.util.LinkedHashSet<>()));
        }
    }

    /** The location reports the user's app has sent so far (oldest first). */
    public java.util.List<JSONObject> getLocationReports(String user) {
        Directory.User u = hub.dir.user(user);
        synchronized (u) {
            return new java.util.ArrayList<>(u.locations);
        }
    }

    /** The channels the user's subscribes have connected (and no part_unsubscribe has left since). */
    public java.util.List<String> getConnectedChannels(String user) {
        Hub.Presence pr = hub.presence(user);
        if (pr == null) {
            return new java.util.ArrayList<>();
        }
        synchronized (pr.watchedChannels) {
            return new java.util.ArrayList<>(pr.watchedChannels);
        }
    }

    public String getNetworkName() {
        return hub.dir.network;
    }

    /** The network URL the app's sign-in takes; the config is at <url>download/android-servers.config. */
    public String getNetworkUrl() {
        return "http://" + HOST + ":" + getHttpPort() + "/";
    }

    public File getBaseDir() {
        return baseDir;
    }

    /** The network definition in ServerConfig's keys, pointing at this running server. */
    public JSONObject serversConfig() throws JSONException {
        String web = getNetworkUrl();
        return new JSONObject()
                .put("network", hub.dir.network)
                .put("web", web)
                .put("logins", new JSONArray().put(location()))
                .put("supernodes", new JSONArray().put(location()))
                .put("update", web + "update/")
                .put("domain", HOST);
    }

    @Override
    public void close() {
        closed = true;
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        udp.close();
        http.stop();
        https.stop();
    }

    /** Ends its clients' TCP links, as a server that goes down does (close leaves them to the clients). */
    public void closeLinks() {
        for (Socket s : links) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        StubServer s = start(port, httpPort);
        System.out.println("stand-in server: tcp/tls " + s.location() + ", udp " + s.getUdpPort()
                + ", http " + s.getNetworkUrl() + " (network " + s.getNetworkName() + ")");
        Thread.currentThread().join();
    }
}
