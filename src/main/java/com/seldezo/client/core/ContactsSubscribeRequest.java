/*
 * Builds and sends the "subscribe" command for a set of contacts. Contacts are sorted into
 * selectable users, users awaiting authorization and connected channels. Each group, plus an
 * optional ignore list, is written as a named JSON array by appendJsonList into a shared list of
 * StringBuffers, which may split across buffers. buildCommandParts then wraps each buffer in its
 * own command object as UTF-8 bytes and marks the last one final_part. The constructor stores the
 * result in pendingPayloads and starts sending straight away.
 */
package com.seldezo.client.core;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.contacts.User;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactsSubscribeRequest extends SubscribeRequest {

    protected ContactsSubscribeRequest(ClientSession session) {
        super(session);
    }

    /**
     * Turns each JSON fragment buffer into one complete command. For example, command "subscribe"
     * with fragments `"users":["a"]` and `"channels":["c"]` and finalPart true gives
     * `{"command":"subscribe","users":["a"]}` and
     * `{"command":"subscribe","final_part":true,"channels":["c"]}`.
     */
    protected static ItemList buildCommandParts(String command, ItemList jsonParts, boolean finalPart) {

        // Remove empty trailing JSON string buffer
        if ((jsonParts != null) && (jsonParts.size() > 1)) {
            // Elements are expected to be StringBuffers, as appendJsonList produces. Any other
            // type fails this cast.
            StringBuffer lastPart = (StringBuffer) jsonParts.get(jsonParts.size() - 1);
            if ((lastPart == null) || (lastPart.length() == 0)) {
                // Only one trailing empty buffer is dropped, and only when others remain. A single
                // empty buffer still yields a command with no fields besides "command".
                jsonParts.remove(jsonParts.size() - 1);
            }
        }

        // Build command payloads
        if ((jsonParts == null) || (jsonParts.size() == 0)) {
            // Callers store this null directly as pendingPayloads.
            return null;
        }
        ItemList parts = new ObjectList();
        for (int i = 0; i < jsonParts.size(); i++) {
            StringBuilder sb = AppLog.builder("{\"", "command", "\":\"", command, "\"");
            if (finalPart && (i == jsonParts.size() - 1)) {
                AppLog.concat(sb, ",\"", "final_part", "\":true");
            }
            StringBuffer jsonPart = (StringBuffer) jsonParts.get(i);
            // A null or empty fragment leaves only the command and optional final_part fields.
            if ((jsonPart != null) && (jsonPart.length() > 0)) {
                sb.append(",").append(jsonPart);
            }
            sb.append("}");
            parts.add(StringUtils.toUtf8Bytes(sb.toString()));
        }
        return parts;
    }

    /**
     * The stored contacts are included only when requestHistory is true. The stored ignored names
     * are always sent. Unselectable users are left out entirely rather than listed as awaiting
     * authorization.
     */
    public ContactsSubscribeRequest(ClientSession session, boolean requestHistory) {
        this(session, requestHistory
                ? session.getContactStore().getContacts()
                : null, session.getContactStore().getIgnoredNames(), false);
    }

    /**
     * Subscribes to an explicit contact list with no ignore list. Unselectable users go into
     * awaiting_auth.
     */
    public ContactsSubscribeRequest(ClientSession session, List contacts) {
        this(session, contacts, null, true);
    }

    private ContactsSubscribeRequest(ClientSession session, List contacts, List ignoreList, boolean deactivate) {
        super(session);

        // Identify contacts to subscribe to
        List userList = null;
        List awaitingList = null;
        List channelList = null;
        boolean deactivated = false;
        // With no contacts, all three lists stay null and appendJsonList skips them, so only
        // ignore_list can reach the payload.
        if (contacts != null) {
            userList = new ArrayList();
            awaitingList = new ArrayList();
            channelList = new ArrayList();
            for (Object o : contacts) {
                ContactItem contact = (ContactItem) o;
                if (contact == null) {
                    continue;
                }
                int contactType = contact.getType();
                // Type 0 is cast to User. Types 1 and 3 are cast to Channel, and other types are
                // ignored.
                if (contactType == 0) {
                    User user = (User) contact;
                    if (user.isSelectable()) {
                        userList.add(contact.getRawName());
                    } else if (deactivate) {
                        awaitingList.add(contact.getRawName());
                    }
                } else if ((contactType == 1) || (contactType == 3)) {
                    Channel channel = (Channel) contact;
                    if (channel.isConnected()) {
                        String passwordKey = channel.buildPasswordKey(accountName);
                        if (!MediaUtils.isEmpty(passwordKey)) {
                            // A channel with a non-empty password key is sent as a two-element
                            // JSON array [name, key]. Both parts are already quoted here, which is
                            // why the channel list is later appended unquoted.
                            channelList.add(AppLog.builder("[").append(JSONObject.quote(contact.getRawName())).append(",")
                                    .append(JSONObject.quote(passwordKey)).append("]").toString());
                        } else {
                            channelList.add(JSONObject.quote(contact.getRawName()));
                        }
                        // Every connected channel is moved to status 6 unless its effective status
                        // is 2.
                        if (channel.getEffectiveStatus() != 2) {
                            channel.setStatus(6);
                        }
                        // Set once any connected channel is seen, so listeners get a single
                        // onContactUpdated(null) after the loop rather than one per channel.
                        deactivated = true;
                    }
                }
            }
        }
        if (deactivated && (session != null)) {
            session.onContactUpdated((ContactItem) null);
        }

        // Write out JSON payload for subscribe command
        ItemList parts = new ObjectList();
        // True means the next list name written into the current buffer needs no leading comma.
        // appendJsonList resets it for each new buffer.
        FlagHolder useComma = new FlagHolder(true);
        appendJsonList(userList, "users", useComma, parts, true);
        appendJsonList(awaitingList, "awaiting_auth", useComma, parts, true);
        // Channel entries were quoted when built, so quoting again would double-escape them.
        appendJsonList(channelList, "channels", useComma, parts, false);
        appendJsonList(ignoreList, "ignore_list", useComma, parts, true);

        // Build command payloads
        pendingPayloads = buildCommandParts("subscribe", parts, true);

        sendNextPending();
    }

    /**
     * Appends `"listName":[...]` to the last buffer in parts, so consecutive lists share a
     * payload. A new buffer is started when the current non-empty one would exceed 65536
     * characters. Empty or null input, or any null argument, leaves parts untouched.
     */
    protected static void appendJsonList(List list, String listName, FlagHolder useComma, ItemList parts, boolean quote) {
        if ((list == null) || (list.size() <= 0) || (listName == null) || (listName.length() <= 0)
                || (useComma == null) || (parts == null)) {
            return;
        }
        StringBuffer part = null;
        // Continuing the last buffer lets several lists share a payload.
        if (parts.size() > 0) {
            part = (StringBuffer) parts.get(parts.size() - 1);
        }
        boolean firstItem = true;
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);

            // Do we need a new part?
            if ((part == null) || ((part.length() > 0) && (part.length() + name.length() > 65536))) {
                if ((part != null) && (part.length() > 0)) {
                    // When i is 0, the open buffer holds only earlier, already closed lists, so no
                    // bracket is added. Otherwise this list's array is still open and must be
                    // closed first.
                    if (i > 0) {
                        part.append("]");
                        parts.set(parts.size() - 1, part);
                    }
                }
                useComma.setValue(true);
                part = new StringBuffer();
                parts.add(part);
                // Restarting with firstItem true repeats the list name in the new buffer. A list
                // split across buffers therefore appears under the same name in several payloads.
                firstItem = true;
            }

            // Append comma and list name
            if (firstItem) {
                if (!useComma.getValue()) {
                    part.append(",");
                } else {
                    useComma.setValue(false);
                }
                part.append("\"");
                part.append(listName);
                part.append("\":[");
                firstItem = false;
            } else {
                part.append(",");
            }

            // Append item
            if (quote) {
                name = JSONObject.quote(name);
            }
            part.append(name);
        }
        // Closes the last open array. parts.set stores the same buffer object already in the list.
        if (!firstItem) {
            part.append("]");
            parts.set(parts.size() - 1, part);
        }
    }

    @Override
    protected int timeoutMillis() {
        // A fixed 20000 ms timeout for this request.
        return 20000;
    }

}
