/*
 * Stand-in server (stubs/server): the users, passwords, contacts, channels and news read from the
 * data file (stubs/server/data.json), plus what users change while the server runs (new users,
 * passwords, private info, contacts, blocked users, favourites, channel roles). Nothing is written
 * back to the file.
 */
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Directory {
    static final class User {
        String name;
        String password;
        String fullName = "";
        String email = "";
        String phone = "";
        final Set<String> contacts = new LinkedHashSet<>();
        final Set<String> channels = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Map<String, Set<String>> lists = new LinkedHashMap<>();
        /** The user's own names for its contacts (edit_buddy_list), by lower-case name. */
        final Map<String, String> names = new LinkedHashMap<>();
        long profileTs = 1;
        JSONObject profile = new JSONObject();
        /** What the network's administrators set for the user (app and account settings), sent with logon. */
        JSONObject settings = new JSONObject();
        /** The location reports (update_location's location, with the server's receive time "received") so far. */
        final List<JSONObject> locations = new ArrayList<>();
    }

    static final class Channel {
        String name;
        String description = "";
        boolean dispatch;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> moderators = new LinkedHashSet<>();
        final Set<String> trusted = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
        final Map<String, Integer> alertLevels = new LinkedHashMap<>();
        long profileTs = 1;

        int roleOf(String user) {
            int role = 0;
            if (admins.contains(user)) {
                role |= 0x01;
            }
            if (moderators.contains(user)) {
                role |= 0x02;
            }
            if (trusted.contains(user)) {
                role |= 0x04;
            }
            return role;
        }
    }

    final String network;
    final JSONArray news;
    /** The BLE PTT button types (/bluetoothle/list). */
    final JSONArray bluetoothle;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();

    Directory(File dataFile) throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        network = root.optString("network", "local");
        news = root.optJSONArray("news") == null ? new JSONArray() : root.optJSONArray("news");
        bluetoothle = root.optJSONArray("bluetoothle") == null ? new JSONArray() : root.optJSONArray("bluetoothle");
        JSONArray us = root.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = new User();
            u.name = o.getString("name");
            u.password = o.getString("password");
            u.fullName = o.optString("full_name", u.name);
            u.email = o.optString("email");
            u.phone = o.optString("phone");
            addAll(u.contacts, o.optJSONArray("contacts"));
            addAll(u.channels, o.optJSONArray("channels"));
            if (o.optJSONObject("settings") != null) {
                u.settings = o.optJSONObject("settings");
            }
            users.put(key(u.name), u);
        }
        JSONArray cs = root.optJSONArray("channels");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            JSONObject o = cs.getJSONObject(i);
            Channel c = new Channel();
            c.name = o.getString("name");
            c.description = o.optString("description");
            c.dispatch = o.optBoolean("dispatch");
            addAll(c.members, o.optJSONArray("members"));
            addAll(c.admins, o.optJSONArray("admins"));
            addAll(c.moderators, o.optJSONArray("moderators"));
            addAll(c.trusted, o.optJSONArray("trusted"));
            channels.put(key(c.name), c);
        }
    }

    private static void addAll(Set<String> to, JSONArray from) {
        for (int i = 0; from != null && i < from.length(); i++) {
            to.add(from.optString(i));
        }
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    synchronized User user(String name) {
        return users.get(key(name));
    }

    synchronized Channel channel(String name) {
        return channels.get(key(name));
    }

    synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    synchronized List<Channel> channels() {
        return new ArrayList<>(channels.values());
    }

    /** Creates a user who signed up while the server runs; null when the name is taken. */
    synchronized User createUser(String name, String password, String email, String phone) {
        if (users.containsKey(key(name))) {
            return null;
        }
        User u = new User();
        u.name = name;
        u.password = password;
        u.fullName = name;
        u.email = email;
        u.phone = phone;
        users.put(key(name), u);
        return u;
    }

    /** Creates a channel that users made while the server runs (ad-hoc groups, new channels). */
    synchronized Channel createChannel(String name, String owner) {
        Channel c = channels.get(key(name));
        if (c == null) {
            c = new Channel();
            c.name = name;
            c.admins.add(owner);
            c.members.add(owner);
            channels.put(key(name), c);
        }
        return c;
    }
}
