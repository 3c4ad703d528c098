/*
 * Stand-in server (stubs/server): the JSON commands the client sends over TCP/TLS/UDP, and the
 * relay between signed-in clients. Every reply and push is an "LT" json packet whose "un" header
 * is the sender (a user, a channel for channel traffic, or the server's name), signed with the
 * server key. README.md beside the java folder lists the commands and what each answers.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Hub {
    static final String SERVER_NAME = "sn-local";

    /** A signed-in user's state while the server runs. */
    static final class Presence {
        final String user;
        volatile Peer stream;
        volatile Peer udp;
        volatile boolean udpDisabled;
        volatile String status = "online";
        volatile String statusMessage = "";
        volatile String publicKey = "";
        /** The feature bits ("f") and delivery flags ("df") the user's device subscribed with; told to its contacts. */
        volatile long features;
        volatile long df;
        /** The push token the user's device subscribed with ("fcm_token"), kept for waking it. */
        volatile String pushToken;
        /** Set by a successful logon; the user's other links are then trusted by their "un" header. */
        volatile boolean loggedOn;
        final Set<String> watchedUsers = new LinkedHashSet<>();
        final Set<String> watchedChannels = new LinkedHashSet<>();
        final List<Frame> pending = new ArrayList<>();

        Presence(String user) {
            this.user = user;
        }

        boolean online() {
            return stream != null && !"offline".equals(status);
        }
    }

    /** One voice message being relayed. */
    static final class Stream {
        int id;
        String sender;
        String clientMessageId;
        String target;
        boolean channel;
        final List<String> recipients = new ArrayList<>();
    }

    private final StubServer server;
    final Directory dir;
    final Crypto crypto;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Presence> presence = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private final Map<String, Stream> streamsBySender = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> emergencies = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    /** A dispatch channel's calls: one call per talk a member starts on it (the channel status lists them). */
    private final Map<String, List<JSONObject>> calls = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** Requests of this command wait for their answer (a slow link) until it changes; held counts them. */
    private String heldCommand;
    volatile int held;

    Hub(StubServer server, Directory dir, Crypto crypto) {
        this.server = server;
        this.dir = dir;
        this.crypto = crypto;
        // made before the app's requests: one made while a request waits holds its reply past the app's deadline
        dir.channels().forEach(c -> keyOf(c.name));
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    Presence presence(String user) {
        return user == null ? null : presence.get(key(user));
    }

    private Presence presenceFor(String user) {
        return presence.computeIfAbsent(key(user), k -> new Presence(dir.user(user).name));
    }

    /** Called when a link closes: the user goes offline when it was their subscribed stream. */
    void onClosed(Peer p) {
        Presence pr = presence(p.user);
        if (pr != null && pr.stream == p) {
            pr.stream = null;
            try {
                broadcastStatus(pr.user);
            } catch (JSONException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- dispatch

    void handle(Peer p, Frame f) {
        try {
            dispatch(p, f);
        } catch (JSONException | RuntimeException e) {
            Frame out = Frame.json(SERVER_NAME, "{\"error\":" + JSONObject.quote("server error: " + e) + "}");
            out.set("rid", f.get("id"));
            p.send(out);
        }
    }

    private void dispatch(Peer p, Frame f) throws JSONException {
        if (f.binary) {
            relayVoice(p, f);
            return;
        }
        String type = f.type();
        if (type.equals("snka") || type.equals("clka")) {
            keepAlive(p, f);
            return;
        }
        if (type.equals("confirm")) {
            forwardConfirm(p, f);
            return;
        }
        String cmd = f.get("cmd");
        if (cmd != null && (cmd.equals("upload_image") || cmd.equals("upload_image_thumb"))) {
            uploadImage(p, f, cmd);
            return;
        }
        byte[] plain = crypto.open(f);
        for (Directory.Channel c : plain == null && f.isEncrypted() ? dir.channels() : new ArrayList<Directory.Channel>()) {
            // encrypted for a channel's key: that channel is the packet's target
            if ((plain = keyOf(c.name).open(f)) != null) {
                f.set("cid", c.name);
                break;
            }
        }
        if (plain == null) {
            // Encrypted for another user's key: relayed as it is, by its headers.
            relaySealed(p, f);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(p, f, error("invalid json"));
            return;
        }
        String command = json.optString("command");
        if (p.user == null) {
            String un = f.get("un");
            if (un != null && !command.equals("logon") && !command.equals("subscribe") && isSignedIn(un, f, json)) {
                p.user = dir.user(un).name;
                p.signedIn = true;
            }
        }
        switch (command) {
            case "logon":
                logon(p, f, json);
                return;
            case "get_public_key":
                getPublicKey(p, f, json);
                return;
            case "check_user":
                reply(p, f, dir.user(json.optString("username")) != null ? error("username is already taken").put("code", 3) : ok());
                return;
            case "create_account":
                createAccount(p, f, json);
                return;
            case "change_password":
                changePassword(p, f, json);
                return;
            case "find_username":
                findUsername(p, f, json);
                return;
            case "find_nearest":
                reply(p, f, ok().put("location", locations()));
                return;
            default:
                break;
        }
        if (command.equals("subscribe")) {
            subscribe(p, f, json);
            return;
        }
        if (p.user == null || !p.signedIn) {
            reply(p, f, error("not signed in"));
            return;
        }
        awaitRelease(command);
        switch (command) {
            case "status_update": statusUpdate(p, f, json); break;
            case "text_message":
            case "channel_text_message":
            case "send_location":
            case "image":
            case "channel_alert":
            case "call_alert":
                relayJson(p, f, json, command);
                break;
            case "message": startVoice(p, f, json); break;
            case "end_message": endVoice(p, f, json); break;
            case "message_pause": forwardOnStream(p, f, json); break;
            case "message_ka": reply(p, f, ok()); break;
            case "receipt": forwardToUser(p, f, json, json.optString("to", f.get("rid"))); break;
            case "disable_udp": presenceFor(p.user).udpDisabled = true; reply(p, f, ok()); break;
            case "enable_udp": presenceFor(p.user).udpDisabled = false; reply(p, f, ok()); break;
            case "reconnect": reply(p, f, ok().put("location", locations())); break;
            case "part_unsubscribe": unsubscribe(p, f, json); break;
            case "add_contact": addContact(p, f, json); break;
            case "remove_contact": removeContact(p, f, json); break;
            case "remove_channel": removeChannel(p, f, json); break;
            case "edit_buddy_list": editBuddyList(p, f, json); break;
            case "decline_contact": decline(p, f, json); break;
            case "block_contact": block(p, f, json, true); break;
            case "unblock_contact": block(p, f, json, false); break;
            case "get_blocked_ex":
            case "get_muted_ex":
            case "get_trusted_ex":
            case "get_channel_alert_subscribers":
                userList(p, f, json, command);
                break;
            case "get_subscribers_ex": subscribers(p, f, json); break;
            case "find_channel": findChannel(p, f, json); break;
            case "get_user_info": userInfo(p, f, json); break;
            case "update_info": updateInfo(p, f, json); break;
            case "get_metadata": metadata(p, f, json); break;
            case "update_profile": updateProfile(p, f, json); break;
            case "update_location": updateLocation(p, f, json); break;
            case "list_add_items":
            case "list_remove_items":
            case "edit_list":
                editList(p, f, json, command);
                break;
            case "emergency_start":
            case "emergency_end":
                emergency(p, f, json, command);
                break;
            case "get_emergencies": getEmergencies(p, f, json); break;
            case "get_calls": getCalls(p, f, json); break;
            case "get_channel_alert": channelAlertLevel(p, f, json, false); break;
            case "set_channel_alert": channelAlertLevel(p, f, json, true); break;
            case "channel_block":
            case "channel_unblock":
            case "channel_kick":
            case "channel_mute":
            case "channel_unmute":
            case "add_moderator":
            case "remove_moderator":
            case "add_admin":
            case "remove_admin":
            case "add_trusted":
            case "remove_trusted":
                moderate(p, f, json, command);
                break;
            case "channel_report_mute":
            case "channel_check_path":
            case "rep":
            case "vote":
            case "remove_image":
                reply(p, f, ok());
                break;
            case "download_image":
            case "download_image_thumb":
                downloadImage(p, f, json, command);
                break;
            case "load_history": loadHistory(p, f, json); break;
            case "create_conversation":
            case "add_to_conversation":
            case "leave_conversation":
            case "rename_conversation":
                conversation(p, f, json, command);
                break;
            default:
                reply(p, f, error("unknown command"));
                break;
        }
    }

    // ---------------------------------------------------------------- replies

    static JSONObject ok() throws JSONException {
        return new JSONObject();
    }

    static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("error", text);
    }

    private Frame packet(String from, JSONObject json) throws JSONException {
        Frame out = Frame.json(from, json.toString());
        out.set("nw", dir.network);
        out.set("sign", (dir.channel(from) != null ? keyOf(dir.channel(from).name) : crypto).sign(out.body));
        return out;
    }

    private static final Map<String, Crypto> channelKeys = new ConcurrentHashMap<>();

    /** The channel's own key pair (made on first use, one for each channel name in the JVM). */
    Crypto keyOf(String channel) {
        return channelKeys.computeIfAbsent(key(channel), k -> {
            try {
                return new Crypto(crypto);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    synchronized void hold(String command) {
        heldCommand = command;
        notifyAll();
    }

    private synchronized void awaitRelease(String command) {
        if (command.equals(heldCommand)) {
            held++;
            while (command.equals(heldCommand)) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    void reply(Peer p, Frame request, JSONObject json) throws JSONException {
        Frame out = packet(SERVER_NAME, json);
        out.set("rid", request.get("id"));
        p.send(out);
    }

    /** Sends to the user's subscribed stream, or keeps it until the user subscribes. */
    private boolean deliver(String user, Frame f) {
        Presence pr = presence(user);
        Peer stream = pr == null ? null : pr.stream;
        if (stream != null && stream.send(f)) {
            return true;
        }
        if (pr == null) {
            if (dir.user(user) == null) {
                return false;
            }
            pr = presenceFor(user);
        }
        synchronized (pr.pending) {
            pr.pending.add(f);
        }
        return false;
    }

    private JSONArray locations() throws JSONException {
        return new JSONArray().put(server.location());
    }

    /** Where a contact is reached: through this server, over TCP too (the client's ConnectCommand sends TCP only to a priority above 10). */
    private JSONArray contactLocations() throws JSONException {
        return new JSONArray().put(server.location() + " 20");
    }

    // ---------------------------------------------------------------- sign-in

    private boolean isSignedIn(String user, Frame f, JSONObject json) {
        if (dir.user(user) == null) {
            return false;
        }
        for (String t : new String[] {json.optString("refresh_token"), json.optString("auth_token"),
                json.optString("sid"), f.get("to")}) {
            if (t != null && !t.isEmpty() && user.equalsIgnoreCase(tokens.get(t))) {
                return true;
            }
        }
        Presence pr = presence(user);
        return pr != null && (pr.stream != null || pr.loggedOn);
    }

    private void logon(Peer p, Frame f, JSONObject json) throws JSONException {
        String name = json.optString("username", json.optString("user", f.get("un")));
        Directory.User u = dir.user(name);
        String token = json.optString("refresh_token", json.optString("auth_token"));
        boolean ok = u != null && (Crypto.passwordMatches(u.password, json.optString("password"))
                || (!token.isEmpty() && u.name.equalsIgnoreCase(tokens.get(token))));
        if (!ok) {
            reply(p, f, error("invalid username or password").put("code", 1));
            return;
        }
        p.user = u.name;
        p.signedIn = true;
        Presence pr = presenceFor(u.name);
        pr.loggedOn = true;
        if (!json.optString("public_key").isEmpty()) {
            pr.publicKey = json.optString("public_key");
        }
        String t = newToken();
        tokens.put(t, u.name);
        JSONObject res = ok()
                .put("success", true)
                .put("username", u.name)
                .put("full_name", u.fullName)
                .put("network", dir.network)
                .put("sid", t)
                .put("refresh_token", t)
                .put("public_key", crypto.publicKeyText)
                .put("supernodes", locations())
                .put("profile_ts", u.profileTs)
                .put("contacts", contactList(u));
        synchronized (u) {
            if (u.settings.length() > 0) {
                res.put("settings", new JSONObject(u.settings.toString()));
            }
        }
        JSONObject lists = new JSONObject();
        synchronized (u) {
            for (Map.Entry<String, Set<String>> e : u.lists.entrySet()) {
                lists.put(e.getKey(), new JSONArray(e.getValue()));
            }
        }
        res.put("lists", lists);
        reply(p, f, res);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private void subscribe(Peer p, Frame f, JSONObject json) throws JSONException {
        String name = p.user != null ? p.user : f.get("un");
        Directory.User u = dir.user(name);
        // The client logs on through a login link and subscribes on a new link to the supernode,
        // so a user who logged on (on any link) may subscribe.
        if (u == null || !(p.signedIn && u.name.equalsIgnoreCase(p.user) || isSignedIn(u.name, f, json))) {
            reply(p, f, error("not signed in"));
            return;
        }
        p.user = u.name;
        p.signedIn = true;
        Presence pr = presenceFor(u.name);
        if (json.has("users") || json.has("channels") || json.has("ignore_list")) {
            watch(pr, json);
            reply(p, f, ok());
            for (String user : copy(pr.watchedUsers)) {
                Directory.User w = dir.user(user);
                if (w != null) {
                    p.send(packet(w.name, userStatus(w)));
                }
            }
            for (String channel : copy(pr.watchedChannels)) {
                Directory.Channel c = dir.channel(channel);
                if (c != null) {
                    p.send(packet(c.name, channelStatus(c, u.name)));
                }
            }
            return;
        }
        p.subscribed = true;
        pr.features = json.optLong("f");
        pr.df = json.optLong("df");
        if (!json.optString("fcm_token").isEmpty()) {
            pr.pushToken = json.optString("fcm_token");
        }
        Peer old = pr.stream;
        pr.stream = p;
        // a new session: UDP is on again, to the datagram link its keep-alive registers
        pr.udp = null;
        pr.udpDisabled = false;
        if (old != null && old != p) {
            old.close();
        }
        byte[] mkey = new byte[16];
        random.nextBytes(mkey);
        StringBuilder hex = new StringBuilder();
        for (byte b : mkey) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        reply(p, f, ok()
                .put("location", locations())
                .put("mkey", hex.toString())
                .put("omd", 0)
                .put("timestamp", System.currentTimeMillis() / 1000)
                .put("sf", 15)
                .put("mps", 262144));
        p.send(packet(SERVER_NAME, new JSONObject().put("command", "contact_list").put("contacts", contactList(u))));
        List<Frame> waiting;
        synchronized (pr.pending) {
            waiting = new ArrayList<>(pr.pending);
            pr.pending.clear();
        }
        for (Frame w : waiting) {
            p.send(w);
        }
        broadcastStatus(u.name);
    }

    private static List<String> copy(Collection<String> c) {
        synchronized (c) {
            return new ArrayList<>(c);
        }
    }

    private void watch(Presence pr, JSONObject json) {
        JSONArray users = json.optJSONArray("users");
        JSONArray channels = json.optJSONArray("channels");
        synchronized (pr.watchedUsers) {
            for (int i = 0; users != null && i < users.length(); i++) {
                pr.watchedUsers.add(users.optString(i));
            }
        }
        synchronized (pr.watchedChannels) {
            for (int i = 0; channels != null && i < channels.length(); i++) {
                pr.watchedChannels.add(channels.optString(i));
            }
        }
    }

    private void unsubscribe(Peer p, Frame f, JSONObject json) throws JSONException {
        Presence pr = presenceFor(p.user);
        for (String k : new String[] {"users", "channels", "ignore_list"}) {
            JSONArray a = json.optJSONArray(k);
            for (int i = 0; a != null && i < a.length(); i++) {
                synchronized (pr.watchedUsers) {
                    pr.watchedUsers.remove(a.optString(i));
                }
                synchronized (pr.watchedChannels) {
                    pr.watchedChannels.remove(a.optString(i));
                }
            }
        }
        reply(p, f, ok());
    }

    // ---------------------------------------------------------------- contacts and presence

    JSONObject userStatus(Directory.User u) throws JSONException {
        Presence pr = presence(u.name);
        boolean online = pr != null && pr.online();
        JSONObject s = new JSONObject()
                .put("command", "status")
                .put("username", u.name)
                .put("full_name", u.fullName)
                .put("status", online ? pr.status : "offline")
                .put("status_message", pr != null ? pr.statusMessage : "")
                .put("images", true)
                .put("v", 2)
                .put("profile_ts", u.profileTs);
        if (pr != null && !pr.publicKey.isEmpty()) {
            s.put("public_key", pr.publicKey);
        }
        if (online) {
            // priority 30: the server the user is connected to (LocationCommand sends an online user's location only there)
            s.put("location", new JSONArray().put(server.location() + " 30")).put("f", pr.features).put("df", pr.df);
        }
        return s;
    }

    JSONObject channelStatus(Directory.Channel c, String viewer) throws JSONException {
        JSONArray connected = new JSONArray();
        JSONArray disconnected = new JSONArray();
        for (String m : copy(c.members)) {
            Presence pr = presence(m);
            (pr != null && pr.online() ? connected : disconnected).put(m);
        }
        JSONObject s = new JSONObject()
                .put("command", "status")
                .put("channel", true)
                .put("name", c.name)
                .put("status", "online")
                .put("users_online", connected.length())
                .put("users_total", c.members.size())
                .put("users_readonly", 0)
                .put("role", c.roleOf(viewer))
                .put("details", c.description)
                .put("public_key", keyOf(c.name).publicKeyText)
                .put("location", contactLocations())
                .put("connected", connected)
                .put("disconnected", disconnected)
                .put("profile_ts", c.profileTs)
                .put("client_settings", new JSONObject()
                        .put("allow_alerts", true)
                        .put("allow_text_messages", true)
                        .put("allow_locations", true));
        if (c.dispatch) {
            s.put("dispatch", true);
            List<JSONObject> list = calls.computeIfAbsent(key(c.name), k -> new ArrayList<>());
            synchronized (list) {
                s.put("calls", new JSONArray(list));
            }
        }
        return s;
    }

    JSONObject contactList(Directory.User u) throws JSONException {
        JSONArray users = new JSONArray();
        JSONArray channels = new JSONArray();
        synchronized (u) {
            for (String n : u.contacts) {
                Directory.User c = dir.user(n);
                if (c != null) {
                    users.put(userStatus(c));
                }
            }
            for (String n : u.channels) {
                Directory.Channel c = dir.channel(n);
                if (c != null) {
                    channels.put(channelStatus(c, u.name));
                }
            }
        }
        // contact_list: the entries as the client's ContactList.load reads them (name, full_name, channel)
        JSONArray entries = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            String name = users.getJSONObject(i).getString("username");
            String own;
            synchronized (u) {
                own = u.names.get(key(name));
            }
            entries.put(new JSONObject().put("name", name)
                    .put("full_name", own != null ? own : users.getJSONObject(i).optString("full_name")));
        }
        for (int i = 0; i < channels.length(); i++) {
            entries.put(new JSONObject().put("name", channels.getJSONObject(i).getString("name")).put("channel", true));
        }
        // channels_settings: the dispatch flag of each dispatch channel
        JSONArray channelSettings = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).optBoolean("dispatch")) {
                channelSettings.put(new JSONObject().put("channel", channels.getJSONObject(i).getString("name"))
                        .put("settings", new JSONObject().put("dispatch", true)));
            }
        }
        return new JSONObject().put("users", users).put("channels", channels)
                .put("blocked", new JSONArray(copy(u.blocked))).put("contact_list", entries).put("full_name", u.fullName)
                .put("channels_settings", channelSettings);
    }

    /** Tells everyone who has this user as a contact, or shares a channel, of the change. */
    void broadcastStatus(String user) throws JSONException {
        Directory.User u = dir.user(user);
        if (u == null) {
            return;
        }
        Frame status = packet(u.name, userStatus(u));
        for (Directory.User other : dir.users()) {
            if (other == u) {
                continue;
            }
            Presence pr = presence(other.name);
            if (pr == null || pr.stream == null) {
                continue;
            }
            boolean watches;
            synchronized (other) {
                watches = other.contacts.contains(u.name);
            }
            synchronized (pr.watchedUsers) {
                watches |= pr.watchedUsers.contains(u.name);
            }
            if (watches) {
                pr.stream.send(status);
            }
        }
        for (Directory.Channel c : dir.channels()) {
            if (!c.members.contains(u.name)) {
                continue;
            }
            for (String m : copy(c.members)) {
                Presence pr = presence(m);
                if (pr != null && pr.stream != null && !m.equalsIgnoreCase(u.name)) {
                    pr.stream.send(packet(c.name, channelStatus(c, m)));
                }
            }
        }
    }

    private void statusUpdate(Peer p, Frame f, JSONObject json) throws JSONException {
        Presence pr = presenceFor(p.user);
        pr.status = json.optString("status", "online");
        pr.statusMessage = json.optString("status_message", "");
        if (!json.optString("public_key").isEmpty()) {
            pr.publicKey = json.optString("public_key");
        }
        reply(p, f, ok());
        broadcastStatus(p.user);
    }

    private void getPublicKey(Peer p, Frame f, JSONObject json) throws JSONException {
        String name = json.optString("username");
        if (name.isEmpty() || name.equalsIgnoreCase(SERVER_NAME) || dir.channel(name) != null) {
            Crypto k = dir.channel(name) != null ? keyOf(dir.channel(name).name) : crypto;
            reply(p, f, ok().put("public_key", k.publicKeyText).put("clts", System.currentTimeMillis() / 1000));
            return;
        }
        Presence pr = presence(name);
        if (dir.user(name) == null || pr == null || pr.publicKey.isEmpty()) {
            reply(p, f, error("not found"));
            return;
        }
        reply(p, f, ok().put("public_key", pr.publicKey).put("clts", System.currentTimeMillis() / 1000));
    }

    private void addContact(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User me = dir.user(p.user);
        String name = json.optString("name");
        if (json.optBoolean("channel")) {
            Directory.Channel c = dir.channel(name);
            if (c == null) {
                reply(p, f, error("not found"));
                return;
            }
            synchronized (me) {
                me.channels.add(c.name);
            }
            c.members.add(me.name);
            reply(p, f, ok());
            p.send(packet(c.name, channelStatus(c, me.name)));
            broadcastStatus(me.name);
            return;
        }
        Directory.User other = dir.user(name);
        if (other == null) {
            reply(p, f, error("not found"));
            return;
        }
        synchronized (me) {
            me.contacts.add(other.name);
        }
        reply(p, f, ok());
        p.send(packet(other.name, userStatus(other)));
        deliver(other.name, packet(me.name, new JSONObject().put("command", "contact_request")
                .put("username", me.name).put("full_name", me.fullName)));
        // The client reads a request as the status of a user who is not its contact (StatusUpdateTask),
        // pushed under its own account's name (the only unknown sender it takes in).
        boolean known;
        synchronized (other) {
            known = other.contacts.contains(me.name);
        }
        if (!known) {
            deliver(other.name, packet(other.name, userStatus(me).put("ts", System.currentTimeMillis() / 1000)));
        }
    }

    private void removeContact(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User me = dir.user(p.user);
        String name = json.optString("name", json.optString("username"));
        // a channel (channel:true) is left: off the user's channels and its members
        Directory.Channel c = json.optBoolean("channel") ? dir.channel(name) : null;
        synchronized (me) {
            (c != null ? me.channels : me.contacts).remove(c != null ? c.name : name);
        }
        if (c != null) {
            c.members.remove(me.name);
        }
        reply(p, f, ok());
    }

    private void removeChannel(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User me = dir.user(p.user);
        String name = json.optString("name", json.optString("channel"));
        synchronized (me) {
            me.channels.remove(name);
        }
        reply(p, f, ok());
    }

    private static List<String> names(JSONObject json, String... keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            JSONArray a = json.optJSONArray(k);
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    out.add(a.optString(i));
                }
            } else if (!json.optString(k).isEmpty()) {
                out.add(json.optString(k));
            }
        }
        return out;
    }

    /** edit_buddy_list {item, name, value}: a full_name in value is the user's own name for that contact (its contact_list). */
    private void editBuddyList(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User me = dir.user(p.user);
        JSONObject value = json.optJSONObject("value");
        if (value != null && value.has("full_name")) {
            synchronized (me) {
                me.names.put(key(json.optString("name")), value.optString("full_name"));
            }
        }
        reply(p, f, ok());
    }

    /** decline_contact {users[]}: the users' requests are refused, so the user leaves their contacts. */
    private void decline(Peer p, Frame f, JSONObject json) throws JSONException {
        for (String n : names(json, "users")) {
            Directory.User other = dir.user(n);
            if (other != null) {
                synchronized (other) {
                    other.contacts.remove(p.user);
                }
            }
        }
        reply(p, f, ok());
    }

    private void block(Peer p, Frame f, JSONObject json, boolean add) throws JSONException {
        Directory.User me = dir.user(p.user);
        synchronized (me) {
            for (String n : names(json, "users", "username", "name")) {
                if (add) {
                    me.blocked.add(n);
                } else {
                    me.blocked.remove(n);
                }
            }
        }
        reply(p, f, ok());
    }

    private void userList(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        Directory.User me = dir.user(p.user);
        String channelName = json.optString("name");
        Directory.Channel c = channelName.isEmpty() ? null : dir.channel(channelName);
        List<String> list;
        String field;
        switch (command) {
            case "get_muted_ex": list = c != null ? copy(c.muted) : new ArrayList<>(); field = "muted"; break;
            case "get_trusted_ex": list = c != null ? copy(c.trusted) : new ArrayList<>(); field = "trusted"; break;
            case "get_channel_alert_subscribers": list = c != null ? copy(c.members) : new ArrayList<>(); field = "users"; break;
            default: list = c != null ? copy(c.blocked) : copy(me.blocked); field = "blocked"; break;
        }
        JSONArray a = new JSONArray(list);
        reply(p, f, ok().put(field, a).put("users", a).put("total", list.size())
                .put("users_blocked", field.equals("blocked") ? list.size() : 0)
                .put("users_muted", field.equals("muted") ? list.size() : 0)
                .put("trusted_users", field.equals("trusted") ? list.size() : 0));
    }

    private void subscribers(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.Channel c = dir.channel(json.optString("channel", json.optString("name")));
        if (c == null) {
            reply(p, f, error("not found"));
            return;
        }
        JSONArray on = new JSONArray();
        JSONArray off = new JSONArray();
        for (String m : copy(c.members)) {
            Directory.User u = dir.user(m);
            Presence pr = presence(m);
            // r: a member's role bits as the client reads them (ChannelUser: 0x80 admin, 0x02 moderator, 0x04 trusted)
            JSONObject o = new JSONObject().put("n", m).put("r", (c.roleOf(m) & 0x06) | ((c.roleOf(m) & 0x01) != 0 ? 0x80 : 0))
                    .put("c", u != null ? u.fullName : m).put("u", 0);
            (pr != null && pr.online() ? on : off).put(o);
        }
        reply(p, f, ok().put("subscribers", on).put("subscribers_offline", off)
                .put("users_online", on.length()).put("users_offline", off.length()));
    }

    private void findChannel(Peer p, Frame f, JSONObject json) throws JSONException {
        String name = json.optString("name", json.optString("username"));
        if (dir.channel(name) == null && dir.user(name) == null) {
            reply(p, f, error("not found"));
            return;
        }
        reply(p, f, ok().put("location", locations()));
    }

    private void findUsername(Peer p, Frame f, JSONObject json) throws JSONException {
        JSONArray names = new JSONArray();
        JSONArray emails = new JSONArray();
        JSONArray phones = new JSONArray();
        JSONArray seen = new JSONArray();
        List<String> wantEmails = names(json, "email");
        List<String> wantPhones = names(json, "phone");
        String wantName = json.optString("username");
        for (Directory.User u : dir.users()) {
            // phones as the app sends them: digits only
            if (wantEmails.contains(u.email) || wantPhones.contains(u.phone.replaceAll("\\D", ""))
                    || wantName.equalsIgnoreCase(u.name)) {
                names.put(u.name);
                emails.put(u.email);
                phones.put(u.phone);
                Presence pr = presence(u.name);
                seen.put(pr != null && pr.online() ? System.currentTimeMillis() / 1000 : 0);
            }
        }
        reply(p, f, ok().put("username", names).put("email", emails).put("phone", phones).put("last_seen", seen));
    }

    private void userInfo(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User u = dir.user(json.optString("username", p.user));
        if (u == null) {
            reply(p, f, error("not found"));
            return;
        }
        reply(p, f, ok().put("email", u.email).put("phone", u.phone)
                .put("email_verified", true).put("phone_verified", true).put("paypal", ""));
    }

    /** The signed-in user's e-mail and phone, kept as get_user_info answers them. */
    private void updateInfo(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User u = dir.user(p.user);
        synchronized (u) {
            u.email = json.optString("email");
            u.phone = json.optString("phone");
        }
        reply(p, f, ok());
    }

    /** A new user (sign-up), kept while the server runs; the name must be free (code 3). */
    private void createAccount(Peer p, Frame f, JSONObject json) throws JSONException {
        String name = json.optString("username");
        Directory.User u = name.isEmpty() || json.optString("password").isEmpty() ? null
                : dir.createUser(name, json.optString("password"), json.optString("email"), json.optString("phone"));
        reply(p, f, u != null ? ok().put("success", true).put("username", u.name)
                : dir.user(name) != null ? error("username is already taken").put("code", 3) : error("invalid username or password").put("code", 1));
    }

    /** The user's new password (new_password), given the current one as logon takes it. */
    private void changePassword(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User u = dir.user(json.optString("username"));
        if (u == null || !Crypto.passwordMatches(u.password, json.optString("password")) || json.optString("new_password").isEmpty()) {
            reply(p, f, error("invalid username or password").put("code", 1));
            return;
        }
        u.password = json.optString("new_password");
        reply(p, f, ok().put("success", true));
    }

    private void metadata(Peer p, Frame f, JSONObject json) throws JSONException {
        JSONArray users = new JSONArray();
        JSONArray channels = new JSONArray();
        for (String n : names(json, "users", "user")) {
            Directory.User u = dir.user(n);
            if (u != null) {
                JSONObject o;
                synchronized (u) {
                    o = new JSONObject(u.profile.toString());
                }
                users.put(o.put("user", u.name).put("name", u.fullName).put("profile_ts", u.profileTs));
            }
        }
        for (String n : names(json, "channels", "channel")) {
            Directory.Channel c = dir.channel(n);
            if (c != null) {
                channels.put(new JSONObject().put("channel", c.name).put("description", c.description)
                        .put("profile_ts", c.profileTs));
            }
        }
        reply(p, f, ok().put("users", users).put("channels", channels));
    }

    /** Keeps the user's location report (position, battery, signal ...), stamped with the time it came. */
    private void updateLocation(Peer p, Frame f, JSONObject json) throws JSONException {
        JSONObject location = json.optJSONObject("location");
        if (location == null) {
            reply(p, f, error("no location"));
            return;
        }
        Directory.User u = dir.user(p.user);
        synchronized (u) {
            u.locations.add(new JSONObject(location.toString()).put("received", System.currentTimeMillis()));
        }
        reply(p, f, ok());
    }

    private void updateProfile(Peer p, Frame f, JSONObject json) throws JSONException {
        Directory.User u = dir.user(p.user);
        synchronized (u) {
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("command")) {
                    u.profile.put(k, json.get(k));
                }
            }
            if (!json.optString("full_name").isEmpty()) {
                u.fullName = json.optString("full_name");
            }
            u.profileTs = System.currentTimeMillis() / 1000;
        }
        // The saved profile as UpdateProfileRequest reads it back (its "user" names the user).
        JSONObject saved = new JSONObject(json.optJSONObject("profile") == null ? "{}" : json.optJSONObject("profile").toString());
        reply(p, f, ok().put("profile_ts", u.profileTs).put("profile", saved.put("user", u.name)));
        broadcastStatus(u.name);
    }

    private void editList(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        Directory.User u = dir.user(p.user);
        String list = json.optString("list", json.optString("id", "favorites"));
        boolean add = !command.equals("list_remove_items")
                && (command.equals("list_add_items") || json.optString("action", "add").equals("add"));
        String id = "";
        synchronized (u) {
            Set<String> items = u.lists.computeIfAbsent(list, k -> new LinkedHashSet<>());
            JSONArray a = json.optJSONArray("items");
            for (int i = 0; a != null && i < a.length(); i++) {
                Object item = a.get(i);
                String name = item instanceof JSONObject ? ((JSONObject) item).optString("name") : String.valueOf(item);
                id = name;
                if (add) {
                    items.add(name);
                } else {
                    // list_remove_items names the entry by the id an add answered (list/name)
                    items.remove(name.startsWith(list + "/") ? name.substring(list.length() + 1) : name);
                }
            }
        }
        // the change's time and the entry's id (FavoriteChangeHandler reads both)
        reply(p, f, ok().put("ts", System.currentTimeMillis() / 1000).put("id", list + "/" + id));
    }

    private void channelAlertLevel(Peer p, Frame f, JSONObject json, boolean set) throws JSONException {
        Directory.Channel c = dir.channel(json.optString("name", json.optString("channel")));
        if (c == null) {
            reply(p, f, error("not found"));
            return;
        }
        synchronized (c.alertLevels) {
            if (set) {
                c.alertLevels.put(p.user, json.optInt("level"));
            }
            Integer level = c.alertLevels.get(p.user);
            reply(p, f, ok().put("level", level == null ? 0 : level));
        }
    }

    private void moderate(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        Directory.Channel c = dir.channel(json.optString("channel", f.get("cid")));
        String target = json.optString("username");
        if (c == null || target.isEmpty()) {
            reply(p, f, error("not found"));
            return;
        }
        int role = c.roleOf(p.user);
        if ((role & 0x03) == 0) {
            reply(p, f, error("not authorized"));
            return;
        }
        switch (command) {
            case "channel_block": c.blocked.add(target); c.members.remove(target); break;
            case "channel_unblock": c.blocked.remove(target); break;
            case "channel_kick": c.members.remove(target); break;
            case "channel_mute": c.muted.add(target); break;
            case "channel_unmute": c.muted.remove(target); break;
            case "add_moderator": c.moderators.add(target); break;
            case "remove_moderator": c.moderators.remove(target); break;
            case "add_admin": c.admins.add(target); break;
            case "remove_admin": c.admins.remove(target); break;
            case "add_trusted": c.trusted.add(target); break;
            case "remove_trusted": c.trusted.remove(target); break;
            default: break;
        }
        reply(p, f, ok());
        JSONObject note = new JSONObject(json.toString()).put("channel", true).put("author", p.user);
        for (String m : copy(c.members)) {
            deliver(m, packet(c.name, note));
        }
        deliver(target, packet(c.name, note));
    }

    private void conversation(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        String name = json.optString("id", json.optString("name", json.optString("channel")));
        if (name.isEmpty()) {
            name = "adhoc-" + newToken().substring(0, 8);
        }
        Directory.Channel c = command.equals("create_conversation") ? dir.createChannel(name, p.user) : dir.channel(name);
        if (c == null) {
            reply(p, f, error("not found"));
            return;
        }
        List<String> users = names(json, "users", "username");
        switch (command) {
            case "create_conversation":
            case "add_to_conversation":
                c.members.addAll(users);
                break;
            case "leave_conversation":
                c.members.remove(p.user);
                break;
            case "rename_conversation":
                c.description = json.optString("title", json.optString("new_name", c.description));
                break;
            default:
                break;
        }
        for (String m : copy(c.members)) {
            Directory.User u = dir.user(m);
            if (u != null) {
                synchronized (u) {
                    u.channels.add(c.name);
                }
            }
        }
        reply(p, f, ok().put("id", c.name).put("name", c.name));
        JSONObject note = new JSONObject().put("command", command.equals("create_conversation") ? "conversation_invite" : "conversation_update")
                .put("channel", true).put("id", c.name).put("name", c.name).put("title", c.description)
                .put("author", p.user).put("users", new JSONArray(copy(c.members)));
        for (String m : copy(c.members)) {
            if (!m.equalsIgnoreCase(p.user)) {
                deliver(m, packet(c.name, note));
            }
        }
    }

    // ---------------------------------------------------------------- relaying

    /** A user or channel the packet is for: JSON fields first, then the cid/rid headers. */
    private String[] target(Frame f, JSONObject json, boolean preferChannel) throws JSONException {
        List<String> candidates = new ArrayList<>();
        if (json != null) {
            for (String k : new String[] {"to", "channel", "name", "for"}) {
                Object v = json.opt(k);
                if (v instanceof String && !((String) v).isEmpty()) {
                    candidates.add((String) v);
                }
            }
        }
        if (f.get("cid") != null) {
            candidates.add(f.get("cid"));
        }
        if (f.get("rid") != null) {
            candidates.add(f.get("rid"));
        }
        if (preferChannel) {
            for (String c : candidates) {
                if (dir.channel(c) != null) {
                    return new String[] {dir.channel(c).name, "channel"};
                }
            }
        }
        for (String c : candidates) {
            if (dir.user(c) != null) {
                return new String[] {dir.user(c).name, "user"};
            }
            if (dir.channel(c) != null) {
                return new String[] {dir.channel(c).name, "channel"};
            }
        }
        return null;
    }

    private boolean blocks(String recipient, String sender) {
        Directory.User r = dir.user(recipient);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            for (String b : r.blocked) {
                if (b.equalsIgnoreCase(sender)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Texts, locations, images, alerts: to one user as sent, or to each member of a channel. */
    private void relayJson(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        String[] t = target(f, json, command.startsWith("channel_"));
        if (t == null) {
            reply(p, f, error("not found"));
            return;
        }
        int id = ids.incrementAndGet();
        long now = System.currentTimeMillis() / 1000;
        if (t[1].equals("user")) {
            if (blocks(t[0], p.user)) {
                reply(p, f, error("blocked"));
                return;
            }
            // The packet goes on as sent (its payload and the sender's signature unchanged); one sealed
            // with this server's key (the sender had no key of the user) goes on opened.
            Frame out = f.isEncrypted() ? packet(p.user, json) : f.copy();
            out.set("un", p.user);
            deliver(t[0], out);
            remember(p.user, t[0], json, command);
            reply(p, f, ok().put("vid", Integer.toString(id)).put("rid", id).put("recipients", 1));
            return;
        }
        Directory.Channel c = dir.channel(t[0]);
        if (!c.members.contains(p.user)) {
            reply(p, f, error("not a member"));
            return;
        }
        if (c.muted.contains(p.user)) {
            reply(p, f, error("muted"));
            return;
        }
        JSONObject out = new JSONObject(json.toString())
                .put("channel", true)
                .put("author", p.user)
                .put("ts", now)
                .put("vid", Integer.toString(id));
        int n = 0;
        for (String m : copy(c.members)) {
            if (m.equalsIgnoreCase(p.user) || blocks(m, p.user)) {
                continue;
            }
            deliver(m, packet(c.name, out));
            n++;
        }
        remember(p.user, c.name, out, command);
        if (command.equals("send_location") && !json.optString("emergency_id").isEmpty()) {
            // Locations sent during an emergency are part of it (get_emergencies).
            List<JSONObject> active = emergencies.get(key(c.name));
            if (active != null) {
                synchronized (active) {
                    for (JSONObject e : new ArrayList<>(active)) {
                        if (e.optString("emergency_id").equals(json.optString("emergency_id"))) {
                            active.add(out);
                            break;
                        }
                    }
                }
            }
        }
        reply(p, f, ok().put("vid", Integer.toString(id)).put("rid", id).put("recipients", n).put("ts", now));
    }

    /** Keeps the last 100 messages of each conversation for load_history. */
    private void remember(String from, String to, JSONObject json, String command) throws JSONException {
        String conv = dir.channel(to) != null ? key(to) : key(from.compareToIgnoreCase(to) < 0 ? from + "|" + to : to + "|" + from);
        List<JSONObject> list = history.computeIfAbsent(conv, k -> new ArrayList<>());
        synchronized (list) {
            list.add(new JSONObject(json.toString()).put("command", command).put("from", from).put("to", to)
                    .put("ts", System.currentTimeMillis() / 1000));
            while (list.size() > 100) {
                list.remove(0);
            }
        }
    }

    private void loadHistory(Peer p, Frame f, JSONObject json) throws JSONException {
        String with = json.optString("channel", json.optString("username", json.optString("name")));
        String conv = dir.channel(with) != null ? key(with) : key(p.user.compareToIgnoreCase(with) < 0 ? p.user + "|" + with : with + "|" + p.user);
        List<JSONObject> list = history.get(conv);
        JSONArray messages = new JSONArray();
        if (list != null) {
            synchronized (list) {
                for (JSONObject m : list) {
                    messages.put(m);
                }
            }
        }
        reply(p, f, ok().put("messages", messages));
    }

    /** A payload encrypted for a user's key: passed on unchanged, addressed by its headers. */
    private void relaySealed(Peer p, Frame f) throws JSONException {
        String[] t = target(f, null, false);
        if (p.user == null || t == null || !t[1].equals("user")) {
            reply(p, f, error("can't decrypt"));
            return;
        }
        if (blocks(t[0], p.user)) {
            reply(p, f, error("blocked"));
            return;
        }
        Frame out = f.copy();
        out.set("un", p.user);
        deliver(t[0], out);
        int id = ids.incrementAndGet();
        reply(p, f, ok().put("vid", Integer.toString(id)).put("rid", id).put("recipients", 1));
    }

    private void forwardToUser(Peer p, Frame f, JSONObject json, String to) throws JSONException {
        Directory.User u = dir.user(to);
        if (u == null) {
            reply(p, f, error("not found"));
            return;
        }
        deliver(u.name, packet(p.user, json));
        reply(p, f, ok());
    }

    private void forwardConfirm(Peer p, Frame f) throws JSONException {
        String to = f.get("rid");
        if (p.user != null && to != null && dir.user(to) != null) {
            Frame out = f.copy();
            out.set("un", p.user);
            deliver(dir.user(to).name, out);
        }
    }

    private void keepAlive(Peer p, Frame f) throws JSONException {
        String un = f.get("un");
        if (p.user == null && un != null && dir.user(un) != null) {
            Presence pr = presence(un);
            if (pr != null && pr.stream != null) {
                p.user = pr.user;
                p.signedIn = true;
            }
        }
        if (p.user != null && p.isUdp()) {
            presenceFor(p.user).udp = p;
        }
        Frame out = new Frame();
        out.set("ct", f.type().equals("snka") ? "snal" : "clka");
        out.set("un", SERVER_NAME);
        out.set("nw", dir.network);
        p.send(out);
    }

    // ---------------------------------------------------------------- voice

    private void startVoice(Peer p, Frame f, JSONObject json) throws JSONException {
        String[] t = target(f, json, false);
        if (t == null) {
            reply(p, f, error("not found"));
            return;
        }
        Stream open = streamsBySender.get(key(p.user) + "/" + json.optString("message_id"));
        if (open != null) {
            // the same start sent again (the client sends it for its UDP and its TCP link): the stream it opened
            reply(p, f, ok().put("vid", Integer.toString(open.id)).put("rid", open.id).put("stream_id", open.id)
                    .put("recipients", open.recipients.size()));
            return;
        }
        Stream s = new Stream();
        s.id = ids.incrementAndGet();
        s.sender = p.user;
        s.clientMessageId = json.optString("message_id");
        s.target = t[0];
        s.channel = t[1].equals("channel");
        JSONObject out = new JSONObject(json.toString()).put("message_id", Integer.toString(s.id))
                .put("stream_id", s.id);
        if (s.channel) {
            Directory.Channel c = dir.channel(t[0]);
            if (!c.members.contains(p.user)) {
                reply(p, f, error("not a member"));
                return;
            }
            if (c.muted.contains(p.user)) {
                reply(p, f, error("muted"));
                return;
            }
            out.put("channel", true).put("author", p.user);
            for (String m : copy(c.members)) {
                Presence pr = presence(m);
                if (!m.equalsIgnoreCase(p.user) && pr != null && pr.online() && !blocks(m, p.user)) {
                    s.recipients.add(m);
                }
            }
        } else {
            if (blocks(t[0], p.user)) {
                reply(p, f, error("blocked"));
                return;
            }
            Presence pr = presence(t[0]);
            if (pr == null || !pr.online()) {
                reply(p, f, error("user is offline"));
                return;
            }
            s.recipients.add(t[0]);
        }
        streams.put(s.id, s);
        streamsBySender.put(key(p.user) + "/" + s.clientMessageId, s);
        for (String r : s.recipients) {
            deliver(r, packet(s.channel ? s.target : p.user, out));
        }
        JSONObject answer = ok().put("vid", Integer.toString(s.id)).put("rid", s.id).put("stream_id", s.id)
                .put("recipients", s.recipients.size());
        Directory.Channel dc = s.channel ? dir.channel(s.target) : null;
        if (dc != null && dc.dispatch) {
            // a talk on a dispatch channel opens a call for the dispatchers; its members get the new call list
            List<JSONObject> list = calls.computeIfAbsent(key(dc.name), k -> new ArrayList<>());
            synchronized (list) {
                list.add(new JSONObject().put("id", s.id).put("status", "pending").put("user", p.user).put("dispatcher", ""));
            }
            answer.put("call_id", s.id);
            for (String m : copy(dc.members)) {
                Presence pr = presence(m);
                if (pr != null && pr.stream != null) {
                    pr.stream.send(packet(dc.name, channelStatus(dc, m)));
                }
            }
        }
        reply(p, f, answer);
    }

    private Stream senderStream(String user, String clientMessageId) {
        Stream s = streamsBySender.get(key(user) + "/" + clientMessageId);
        if (s == null) {
            try {
                s = streams.get(Integer.parseInt(clientMessageId));
            } catch (NumberFormatException ignored) {
            }
            if (s != null && !s.sender.equalsIgnoreCase(user)) {
                s = null;
            }
        }
        if (s == null) {
            // A sender with one open stream: its data packets belong to it whatever id they carry.
            Stream only = null;
            for (Stream x : streams.values()) {
                if (x.sender.equalsIgnoreCase(user)) {
                    if (only != null) {
                        return null;
                    }
                    only = x;
                }
            }
            s = only;
        }
        return s;
    }

    /** Voice data: to each recipient over UDP when it keeps a UDP link and did not turn UDP off, else over TCP. */
    private void relayVoice(Peer p, Frame f) throws JSONException {
        if (p.user == null) {
            return;
        }
        Stream s = senderStream(p.user, Integer.toString(f.messageId));
        if (s == null) {
            return;
        }
        Frame out = Frame.binary(s.id, f.pageId, f.body);
        for (String r : s.recipients) {
            Presence pr = presence(r);
            if (pr == null) {
                continue;
            }
            Peer udp = pr.udp;
            if (udp != null && !pr.udpDisabled && udp.send(out)) {
                continue;
            }
            Peer stream = pr.stream;
            if (stream != null) {
                stream.send(out);
            }
        }
    }

    private void endVoice(Peer p, Frame f, JSONObject json) throws JSONException {
        Stream s = senderStream(p.user, json.optString("message_id"));
        if (s == null) {
            reply(p, f, error("not found"));
            return;
        }
        streams.remove(s.id);
        streamsBySender.remove(key(p.user) + "/" + s.clientMessageId);
        JSONObject out = new JSONObject(json.toString()).put("message_id", Integer.toString(s.id));
        if (s.channel) {
            out.put("channel", true).put("author", p.user);
        }
        for (String r : s.recipients) {
            // on the UDP link the stream's data went over, when it did, so that it ends after its data
            Frame end = packet(s.channel ? s.target : p.user, out);
            Presence pr = presence(r);
            Peer udp = pr == null || pr.udpDisabled ? null : pr.udp;
            if (udp == null || !udp.send(end)) {
                deliver(r, end);
            }
        }
        reply(p, f, ok());
    }

    private void forwardOnStream(Peer p, Frame f, JSONObject json) throws JSONException {
        Stream s = senderStream(p.user, json.optString("message_id"));
        if (s != null) {
            JSONObject out = new JSONObject(json.toString()).put("message_id", Integer.toString(s.id));
            for (String r : s.recipients) {
                deliver(r, packet(s.channel ? s.target : p.user, out));
            }
        }
        reply(p, f, ok());
    }

    // ---------------------------------------------------------------- emergency

    private void emergency(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        String[] t = target(f, json, true);
        if (t == null || !t[1].equals("channel")) {
            reply(p, f, error("not found"));
            return;
        }
        Directory.Channel c = dir.channel(t[0]);
        String id = json.optString("emergency_id");
        if (id.isEmpty()) {
            id = newToken().substring(0, 12);
        }
        Directory.User author = dir.user(p.user);
        JSONObject out = new JSONObject(json.toString()).put("command", command).put("emergency_id", id)
                .put("channel", true).put("author", p.user).put("author_full_name", author.fullName)
                .put("ts", System.currentTimeMillis() / 1000);
        List<JSONObject> list = emergencies.computeIfAbsent(key(c.name), k -> new ArrayList<>());
        synchronized (list) {
            if (command.equals("emergency_start")) {
                list.add(out);
            } else {
                final String ended = id;
                list.removeIf(e -> e.optString("emergency_id").equals(ended));
            }
        }
        for (String m : copy(c.members)) {
            if (!m.equalsIgnoreCase(p.user)) {
                deliver(m, packet(c.name, out));
            }
        }
        reply(p, f, ok().put("emergency_id", id));
    }

    /** A command of the network's administrators to the user (it comes under the user's own name). */
    void command(String user, JSONObject json) throws JSONException {
        deliver(user, packet(dir.user(user).name, json));
    }

    /** get_calls (DispatchCallsTask, to the channel's key): the dispatch channel's calls. */
    private void getCalls(Peer p, Frame f, JSONObject json) throws JSONException {
        List<JSONObject> list = calls.get(key(f.get("cid") != null ? f.get("cid") : json.optString("channel")));
        JSONArray a = new JSONArray();
        if (list != null) {
            synchronized (list) {
                a = new JSONArray(list);
            }
        }
        reply(p, f, ok().put("calls", a));
    }

    /**
     * A dispatcher (a dispatch console, outside the app) takes the channel's oldest pending call
     * (taken = true) or ends its oldest call (reason "disconnect" or "ended"): the call list changes
     * and the members get call_taken / call_ended from the channel.
     */
    void dispatchCall(String channel, boolean taken, String dispatcherOrReason) throws JSONException {
        Directory.Channel c = dir.channel(channel);
        List<JSONObject> list = calls.computeIfAbsent(key(c.name), k -> new ArrayList<>());
        JSONObject out = new JSONObject().put("channel", true);
        synchronized (list) {
            JSONObject call = null;
            for (JSONObject x : list) {
                if (!taken || x.optString("status").equals("pending")) {
                    call = x;
                    break;
                }
            }
            if (call == null) {
                return;
            }
            if (taken) {
                call.put("status", "active").put("dispatcher", dispatcherOrReason);
                out.put("command", "call_taken").put("user", call.optString("user")).put("dispatcher", dispatcherOrReason);
            } else {
                list.remove(call);
                out.put("command", "call_ended").put("reason", dispatcherOrReason);
            }
            out.put("id", call.getLong("id"));
        }
        for (String m : copy(c.members)) {
            deliver(m, packet(c.name, out));
        }
    }

    private void getEmergencies(Peer p, Frame f, JSONObject json) throws JSONException {
        List<JSONObject> list = emergencies.get(key(json.optString("channel")));
        JSONArray a = new JSONArray();
        if (list != null) {
            synchronized (list) {
                for (JSONObject e : list) {
                    a.put(e);
                }
            }
        }
        reply(p, f, ok().put("emergencies", a));
    }

    // ---------------------------------------------------------------- images

    private void uploadImage(Peer p, Frame f, String cmd) throws JSONException {
        if (p.user == null) {
            String un = f.get("un");
            if (un == null || !isSignedIn(un, f, new JSONObject())) {
                reply(p, f, error("not signed in"));
                return;
            }
            p.user = dir.user(un).name;
            p.signedIn = true;
        }
        String id = f.get("id");
        if (id == null || id.isEmpty()) {
            id = newToken();
        }
        // the client encrypts the image for the server's key (ImageUploadRequest)
        byte[] image = crypto.open(f);
        if (image == null) {
            reply(p, f, error("invalid image"));
            return;
        }
        images.put(id + (cmd.equals("upload_image_thumb") ? "/thumb" : "/full"), image);
        reply(p, f, ok().put("id", id).put("server", server.location()));
    }

    private void downloadImage(Peer p, Frame f, JSONObject json, String command) throws JSONException {
        String id = json.optString("id");
        byte[] data = images.get(id + (command.equals("download_image_thumb") ? "/thumb" : "/full"));
        if (data == null) {
            reply(p, f, error("not found"));
            return;
        }
        Frame out = new Frame();
        out.set("ct", "image");
        out.set("un", SERVER_NAME);
        out.set("rid", f.get("id"));
        out.body = data;
        p.send(out);
    }

    // ---------------------------------------------------------------- for the HTTP side

    Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        int online = 0;
        for (Presence pr : presence.values()) {
            if (pr.online()) {
                online++;
            }
        }
        m.put("online", online);
        m.put("streams", streams.size());
        return m;
    }
}
