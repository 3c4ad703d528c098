/*
 * Builds and starts list-edit requests. Each factory picks a list name and passes the added and
 * removed objects to buildList. buildList turns those objects into JSON values, and
 * buildCommandChunks packs the values into UTF-8 command chunks of bounded size. The request is
 * started inside buildList before it is returned, so callers get a request that is already
 * running. The string result handed to onResult is kept and read back through getChannelName.
 */
package com.seldezo.client.core;

import app.contacts.ChannelInviteEvent;
import app.contacts.ChannelConversation;
import app.contacts.OneTimeCode;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONObject;

public class ListEditCommand extends JsonCommandRequest {
    ListEditCommand(ClientSession writer) {
        super(writer);
    }

    /**
     * The single item goes on the removal side only. With a null item both sides are empty, so
     * chunks ends up null.
     */
    public static ListEditCommand createBlockedChannels(ClientSession engine, ChannelConversation item) {
        ObjectList list = item == null ? null : new ObjectList(item);
        return buildList(engine, "blocked_channels_list", null, list);
    }

    /**
     * The blocked channel is the one addition and the unblocked list supplies the removals; a null
     * blocked channel leaves only removals.
     */
    public static ListEditCommand createBlockedList(ClientSession engine, ChannelConversation blocked, ItemList unblocked) {
        ObjectList list = blocked == null ? null : new ObjectList(blocked);
        return buildList(engine, "blocked_channels_list", list, unblocked);
    }

    public static ListEditCommand createInviteList(ClientSession engine, ItemList post, ItemList delete) {
        return buildList(engine, "invite_list", post, delete);
    }

    public static ListEditCommand createIncomingContactInvites(ClientSession engine, ItemList post, ItemList delete) {
        return buildList(engine, "incoming_contact_invite_list", post, delete);
    }

    public static ListEditCommand createOutgoingContactInvites(ClientSession engine, ItemList post, ItemList delete) {
        return buildList(engine, "outgoing_contact_invite_list", post, delete);
    }

    public static ListEditCommand createOutgoingChannelInvites(ClientSession engine, ItemList post, ItemList delete) {
        return buildList(engine, "outgoing_channel_invite_list", post, delete);
    }

    @Override
    protected int timeoutMillis() {
        // The request times out after 5000 ms.
        return 5000;
    }

    private String channelName;
    public String getChannelName() { return this.channelName; }
    @Override
    protected void onResult(String val) {
        // The raw result string is stored unchanged; getChannelName returns null until a result
        // has arrived.
        this.channelName = val;
    }

    /**
     * Null entries are dropped, as are types other than ChannelConversation, ChannelInviteEvent and
     * OneTimeCode. Removals send the summary JSON for ChannelInviteEvent and OneTimeCode but the full JSON
     * for ChannelConversation. If nothing is left on either side, chunks is null.
     */
    private static ListEditCommand buildList(ClientSession engine, String name, ItemList post, ItemList delete) {
        ListEditCommand cmd = new ListEditCommand(engine);
        ItemList i = null;
        // A null or empty list leaves i null, which buildCommandChunks treats as zero entries.
        if (post != null && !post.empty()) {
            i = new ObjectList();
            ((ObjectList)i).trimTo(post.size());
            for (int a = 0; a < post.size(); a++) {
                Object obj = post.get(a);
                if (obj == null) {
                    continue;
                }
                // Additions always use the full JSON of each recognised type.
                if (obj instanceof ChannelConversation) {
                    i.add(((ChannelConversation)obj).toJson());
                } else if (obj instanceof ChannelInviteEvent) {
                    i.add(((ChannelInviteEvent)obj).toJson());
                } else if (obj instanceof OneTimeCode){
                    i.add(((OneTimeCode)obj).toJson());
                }
            }
        }
        ItemList i2 = null;
        if (delete != null && !delete.empty()) {
            i2 = new ObjectList();
            ((ObjectList)i2).trimTo(delete.size());
            for (int a = 0; a < delete.size(); a++) {
                Object obj = delete.get(a);
                if (obj == null) {
                    continue;
                }
                if (obj instanceof ChannelConversation) {
                    i2.add(((ChannelConversation)obj).toJson());
                } else if (obj instanceof ChannelInviteEvent) {
                    i2.add(((ChannelInviteEvent)obj).toJsonSummary());
                } else if (obj instanceof OneTimeCode){
                    i2.add(((OneTimeCode)obj).toSummaryJson());
                }
            }
        }
        // The adds go under "add" and the removals under "rem". If both filtered lists are empty,
        // for example when every entry was null or of another type, chunks becomes null.
        cmd.chunks = buildCommandChunks("edit_list", name, "add", "rem", i, i2);
        // chunks must be assigned before start, because the request is already running when it is
        // returned.
        cmd.start();
        return cmd;
    }

    // Splits the add/remove items into JSON commands of at most 65536 characters each
    static ItemList buildCommandChunks(String command, String listname, String tagA, String tagR,
                                  ItemList objA, ItemList objR) {
        int countA = objA == null ? 0 : objA.size();
        int countR = objR == null ? 0 : objR.size();
        // When both sides are empty the result is null, not an empty list.
        if (countA + countR <= 0) {
            return null;
        }
        ObjectList list = new ObjectList();
        StringBuffer sb = null;
        if (countA > 0) {
            for (int i = 0; i < countA; i++) {
                Object entry = objA.get(i);
                if (entry == null) {
                    continue;
                }
                String data = null;
                // String entries are quoted as JSON strings; any other entry's toString is
                // inserted as JSON text as it stands.
                if (entry instanceof String) {
                    data = JSONObject.quote((String) entry);
                } else {
                    data = entry.toString();
                }
                // The 3 covers the comma, plus "]}" if the chunk is closed after this entry. The
                // limit counts Java chars before UTF-8 encoding, so a chunk holding non-ASCII text
                // can exceed 65536 bytes. An entry larger than the limit still goes into a fresh
                // chunk of its own.
                if (sb != null && sb.length() + data.length() + 3 > 65536) {
                    sb.append("]}");
                    list.add(StringUtils.toUtf8Bytes(sb.toString()));
                    sb = null;
                }
                // Every chunk repeats the full header. For example, two adds A and B and one
                // removal C that fit in one chunk give
                // {"command":"edit_list","name":"invite_list","add":[A,B],"rem":[C]}.
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("{\"");
                    sb.append("command");
                    sb.append("\":\"");
                    sb.append(command);
                    sb.append("\",\"");
                    // An empty list name leaves the "name" key out of the header.
                    if (!MediaUtils.isEmpty(listname)) {
                        sb.append("name");
                        sb.append("\":\"");
                        sb.append(listname);
                        sb.append("\",\"");
                    }
                    sb.append(tagA);
                    sb.append("\":[");
                } else {
                    sb.append(",");
                }
                sb.append(data);
            }
            if (sb != null) {
                // The add array is closed here, so a removal section can follow it in the same
                // chunk.
                sb.append("]");
            }
        }
        if (countR > 0) {
            for (int i = 0; i < countR; i++) {
                Object entry = objR.get(i);
                if (entry == null) {
                    continue;
                }
                String data = null;
                if (entry instanceof String) {
                    data = JSONObject.quote((String) entry);
                } else {
                    data = entry.toString();
                }
                if (sb != null) {
                    // Before the first removal, the chunk still holding adds must have room for
                    // ',"' + tagR + '":[' (5 extra chars), the entry and the closing "]}". If it
                    // does not, the chunk is closed with "}" alone, since its add array is already
                    // closed, and the removals start a new chunk.
                    if (i == 0) {
                        if (sb.length() + tagR.length() + 5 + data.length() + 2 > 65536) {
                            sb.append("}");
                            list.add(StringUtils.toUtf8Bytes(sb.toString()));
                            sb = null;
                        } else {
                            sb.append(",\"");
                            sb.append(tagR);
                            sb.append("\":[");
                        }
                    } else {
                        if (sb.length() + data.length() + 3 > 65536) {
                            sb.append("]}");
                            list.add(StringUtils.toUtf8Bytes(sb.toString()));
                            sb = null;
                        }
                    }
                }
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("{\"");
                    sb.append("command");
                    sb.append("\":\"");
                    sb.append(command);
                    sb.append("\",\"");
                    if (!MediaUtils.isEmpty(listname)) {
                        sb.append("name");
                        sb.append("\":\"");
                        sb.append(listname);
                        sb.append("\",\"");
                    }
                    sb.append(tagR);
                    sb.append("\":[");
                } else {
                    // Inside a fresh chunk the first removal needs no comma, but later ones do.
                    if (i != 0) {
                        sb.append(",");
                    }
                }
                sb.append(data);
            }
            if (sb != null) {
                sb.append("]");
            }
        }
        // Closes the last open chunk; chunks that were split off earlier were closed when they
        // filled up.
        if (sb != null) {
            sb.append("}");
            list.add(StringUtils.toUtf8Bytes(sb.toString()));
        }
        return list;
    }
}
