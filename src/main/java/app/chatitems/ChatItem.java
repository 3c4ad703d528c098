/*
 * Represents one chat entry with its message, delivery, location and emergency fields, and
 * converts it to and from a JSONObject under short keys such as "st", "tr" and "srv". fromJson
 * accepts seven item types and returns null for any other type or when the id, time or incoming
 * key is missing. toJson leaves out empty text, hid and emergency id and a zero level. Items are
 * ordered by their package-visible sequence field through one shared SortTimeComparator, and
 * getTimeMillis prefers dtime over time once dtime is positive. copy carries every field across
 * but shares the record, author and servers references with the source.
 */
package app.chatitems;

import app.contacts.BaseTimed;
import app.contacts.ChannelUser;
import app.contacts.ContactInfo;
import app.contacts.ContactItem;
import app.history.ConnectionEvent;

import app.util.BufferPool;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem extends BaseTimed implements Comparable
{
    /**
     * Created on the first call and then reused by compareTo of every ChatItem; it orders by
     * sequence, not by time.
     */
    public static SortComparator comparator()
    {
        if (comparator == null)
            comparator = new SortTimeComparator();
        return comparator;
    }

    /**
     * Only the fields given here are set; the rest keep Java defaults (0, false, null) until a
     * setter or fromJson fills them, and transmit starts at 0.
     */
    public ChatItem(int type, String id, long time, boolean incoming, String text, int contactType, String name, String fullName, String hid)
    {
        this.itemType = type;
        this.id = id;
        this.time = time;
        this.incoming = incoming;
        this.text = text;
        this.type = contactType;
        this.name = name;
        this.fullName = fullName;
        this.hid = hid;
        this.transmit = 0;
    }

    private int itemType;
    private String id;
    private long time;
    private boolean incoming;
    private String text;
    /**
     * Written to JSON only when nonzero; isVisible shows type 2 items only at level 0.
     */
    private int level;
    /**
     * toString calls 0 a user and any other value a channel; fromJson stores -1 when the key is
     * absent.
     */
    private int type;
    private String name;
    private String fullName;
    private String subchannel;
    private String hid;
    /**
     * Set together with status by setStatus; a zero value hides type 2, 512 and 4096 items in
     * isVisible.
     */
    private long statusTime;
    private String channelUser;
    private ChannelUser author;

    private String[] servers;
    private String sessionId;
    /**
     * Read from "tr" either as a number or as a boolean mapped to 1 or 0.
     */
    private int transmit;
    private int recipientTotal;
    private String source;
    private long tts;
    private double latitude;
    private double longitude;
    private double accuracy;

    /**
     * For type 1 items isVisible needs a nonzero status, and then only for outgoing items.
     */
    private int status;

    private String emergencyId;
    private boolean emergencyStart;
    private ConnectionEvent emergencyEndReason;
    private int recipientCount;

    private static SortComparator comparator;

    /**
     * A second time that, when positive, replaces time in getTimeMillis; 0 means unset.
     */
    private long dtime;
    /**
     * Package-private so SortTimeComparator can read it directly; it is the only key compareTo
     * sorts on.
     */
    long sequence;

    private ContactItem record;

    public ContactItem getRecord()
    {
        return record;
    }

    /** The contact the item belongs to (its record). */
    public ContactItem getContact()
    {
        return record;
    }

    public void setRecord(ContactItem value)
    {
        record = value;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String value)
    {
        fullName = value;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // Example: name "ops" with type 0 gives "ops user", while type 1 or -1 gives "ops
        // channel".
        return name + ((type == 0) ? " user" : " channel");
    }

    public int getType()
    {
        return type;
    }

    public void setType(int value)
    {
        type = value;
    }

    public boolean isEmergencyStart()
    {
        return emergencyStart;
    }

    public void setEmergencyStart(boolean value)
    {
        emergencyStart = value;
    }

    public ConnectionEvent getEmergencyEnd()
    {
        return emergencyEndReason;
    }

    public void setEmergencyEnd(ConnectionEvent value)
    {
        emergencyEndReason = value;
    }

    public String getEmergencyId()
    {
        return emergencyId;
    }

    public void setEmergencyId(String value)
    {
        emergencyId = value;
    }

    public boolean hasEmergencyId()
    {
        return !Strings.isEmpty(emergencyId);
    }

    public double getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(double value)
    {
        accuracy = value;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double value)
    {
        latitude = value;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double value)
    {
        longitude = value;
    }

    public String getHid()
    {
        return hid;
    }

    public void setHid(String hid)
    {
        this.hid = hid;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long value)
    {
        time = value;
    }

    public String getId()
    {
        return id;
    }

    /** The message id (the id the server knows the item by). */
    public String getMessageId()
    {
        return id;
    }

    public void setId(String value)
    {
        id = value;
    }

    public long getSequence()
    {
        return sequence;
    }

    public void setSequence(long value)
    {
        sequence = value;
    }

    /**
     * Returns null for a null object, an unlisted itemType or a JSONException from the required
     * keys; the optional keys fall back to defaults.
     */
    public static ChatItem fromJson(JSONObject json)
    {
        if (json == null)
            return null;
        try
        {
            // A missing itemType counts as 1; only the listed values pass, so for example 4 or 16
            // makes the method return null.
            int itemType = json.optInt("itemType", 1);
            switch (itemType)
            {
                case 1:
                case 2:
                case 8:
                case 512:
                case 4096:
                case 8192:
                case 32768:
                {
                    break;
                }
                default:
                {
                    return null;
                }
            }
            // getString, getLong and getBoolean throw JSONException when the key is missing or of
            // the wrong kind, and the catch turns that into null.
            String id = json.getString("id");
            long time = json.getLong("time");
            boolean incoming = json.getBoolean("incoming");
            String text = json.optString("text");
            // -1 marks an absent type, distinct from 0, which toString shows as a user.
            int type = json.optInt("type", -1);
            String name = json.optString("name");
            String fullName = json.optString("full_name");
            String hid = json.optString("hid");
            ChatItem obj = new ChatItem(itemType, id, time, incoming, text, type, name, fullName, hid);
            // optLong yields 0 when the key is absent, so getTimeMillis then falls back to time.
            obj.dtime = json.optLong("dtime");
            // Rebuilds the author from the same keys toJson writes for it; absent keys are passed
            // as null, and setAuthor keeps what copy() returns.
            obj.setAuthor(ChannelUser.create(
                json.optString("author", null),
                json.optString("author_full_name", null),
                0,
                0,
                json.optString("crosslink_id", null),
                json.optString("crosslink_company", null),
                null,
                json.optString("crosslink_sender", null)
            ));
            obj.subchannel = json.optString("subchannel", null);
            obj.channelUser = json.optString("channel_user", null);
            // Missing status keys read as 0, which isVisible treats as not set.
            int status = json.optInt("st");
            long statusTime = json.optLong("sts");
            obj.status = status;
            obj.statusTime = statusTime;
            // optInt returns the -1 default when the value can't be read as a number, so "tr":
            // true becomes 1 and "tr": false becomes 0, while "tr": 3 stays 3; without the key
            // transmit stays 0.
            if (json.has("tr"))
            {
                int transmit = json.optInt("tr", -1);
                if (transmit == -1)
                    transmit = (json.optBoolean("tr") ? 1 : 0);
                obj.transmit = transmit;
            }
            obj.recipientCount = json.optInt("rcp");
            obj.recipientTotal = json.optInt("rc");
            // toJson writes "srv" either as one string or as an array, and either shape is passed
            // to BufferPool.toStringArray here.
            String[] servers = BufferPool.toStringArray(json.opt("srv"), 1);
            String sessionId = json.optString("sid");
            obj.servers = servers;
            obj.sessionId = sessionId;
            obj.source = json.optString("src");
            obj.tts = json.optLong("tts");
            obj.level = json.optInt("level");
            // Coordinates default to 0 when absent.
            obj.latitude = json.optDouble("lat", 0);
            obj.longitude = json.optDouble("lon", 0);
            obj.accuracy = json.optDouble("acc", 0);
            obj.emergencyId = json.optString("emergency_id");
            obj.emergencyStart = json.optBoolean("emergency_start");
            // A missing key reads as code 0 and is passed to ConnectionEvent.fromCode like any
            // other code.
            obj.emergencyEndReason = ConnectionEvent.fromCode(json.optInt("emergency_end_reason"));
            return obj;
        }
        catch (JSONException ex)
        {
            return null;
        }
    }

    /**
     * Returns null if any put throws JSONException. In org.json a put with a null value leaves the
     * key out, so a null name, subchannel, channel_user, sid or src does not appear.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("itemType", itemType);
            json.put("id", id);
            json.put("time", time);
            json.put("dtime", dtime);
            json.put("incoming", incoming);
            if (!Strings.isEmpty(text))
                json.put("text", text);
            if (level != 0)
                json.put("level", level);
            json.put("type", type);
            json.put("name", name);
            json.put("full_name", fullName);
            // Author keys are written only when there is an author, and crosslink keys only when
            // that author has a crosslink; fromJson reads the same keys back.
            if (author != null) {
                json.put("author", author.getDisplayName());
                json.put("author_full_name", author.getTag());
                ContactInfo crosslink = author.getCrosslink();
                if (crosslink != null) {
                    json.put("crosslink_id", crosslink.getId());
                    json.put("crosslink_company", crosslink.getCompanyName());
                    json.put("crosslink_sender", author.getRoleTag());
                }
            }
            json.put("subchannel", subchannel);
            json.put("channel_user", channelUser);
            if (!Strings.isEmpty(hid))
                json.put("hid", hid);
            json.put("st", status);
            json.put("sts", statusTime);
            json.put("rc", recipientTotal);
            // One server is written as a plain string, several or none as an array, and a null
            // array not at all; for example {"a"} gives "srv":"a" and {"a","b"} gives ["a","b"].
            if ((servers != null) && (servers.length == 1))
                json.put("srv", servers[0]);
            else if (servers != null) {
                JSONArray ss = new JSONArray();
                for (String s : servers)
                    ss.put(s);
                json.put("srv", ss);
            }
            json.put("sid", sessionId);
            json.put("tr", transmit);
            json.put("rcp", recipientCount);
            json.put("src", source);
            json.put("tts", tts);
            json.put("lat", latitude);
            json.put("lon", longitude);
            json.put("acc", accuracy);
            if (!Strings.isEmpty(emergencyId))
                json.put("emergency_id", emergencyId);
            json.put("emergency_start", emergencyStart);
            // Left out when null, which fromJson then reads back as code 0.
            if (emergencyEndReason != null)
                json.put("emergency_end_reason", ConnectionEvent.toCode(emergencyEndReason));
            return json;
        }
        catch (JSONException ex)
        {
            return null;
        }
    }

    public int getItemType()
    {
        return itemType;
    }

    public void setItemType(int value)
    {
        itemType = value;
    }

    public String getSubchannel()
    {
        return subchannel;
    }

    public void setSubchannel(String value)
    {
        subchannel = value;
    }

    public String getChannelUser()
    {
        return channelUser;
    }

    public void setChannelUser(String value)
    {
        channelUser = value;
    }

    public ChannelUser getAuthor()
    {
        return author;
    }

    public void setAuthor(ChannelUser value)
    {
        // Keeps what copy() returns for the given author instead of the argument itself, or null.
        author = (value != null) ? value.copy() : null;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    public boolean isIncoming()
    {
        return incoming;
    }

    public void setIncoming(boolean value)
    {
        incoming = value;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String value)
    {
        text = value;
    }

    public int getTransmit()
    {
        return transmit;
    }

    /** Whether the item's data went through (1: uploaded or downloaded). */
    public int getTransferStatus()
    {
        return transmit;
    }

    public void setTransmit(int value)
    {
        transmit = value;
    }

    public int getRecipientTotal()
    {
        return recipientTotal;
    }

    public void setRecipientTotal(int value)
    {
        recipientTotal = value;
    }

    public long getTts()
    {
        return tts;
    }

    /** The server's time of the item (its "tts"). */
    public long getServerTimestamp()
    {
        return tts;
    }

    public void setTts(long value)
    {
        tts = value;
    }

    public int getRecipientCount()
    {
        return recipientCount;
    }

    public void setRecipientCount(int value)
    {
        recipientCount = value;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String value)
    {
        source = value;
    }

    public String[] getServers()
    {
        return servers;
    }

    public void setServers(String[] servers, String sessionId)
    {
        this.servers = servers;
        this.sessionId = sessionId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Status and its time always change together; a zero time hides several item types in
     * isVisible.
     */
    public void setStatus(int status, long time)
    {
        this.status = status;
        statusTime = time;
    }

    @Override
    public long getTimeMillis()
    {
        // Example: dtime 0 with time 1500 gives 1500, and dtime 1800 gives 1800 whatever time
        // holds.
        return (dtime <= 0) ? time : dtime;
    }

    public void setDtime(long value)
    {
        dtime = value;
    }

    /**
     * Each item type has its own rule; types 8192 and 32768, though accepted by fromJson, and
     * every other type fall through to false. Example: an outgoing type 1 item with status 2 is
     * visible, while the same item incoming is not.
     */
    public boolean isVisible()
    {
        switch (itemType)
        {
            case 1:
            {
                return !incoming && (status != 0);
            }
            case 2:
            {
                return (statusTime != 0) && (author == null) && (level == 0);
            }
            case 8:
            {
                return true;
            }
            case 512:
            {
                return (statusTime != 0);
            }
            case 4096:
            {
                return (statusTime != 0) && (author == null);
            }
        }
        return false;
    }

    /**
     * Unlike setAuthor, this assigns the author reference as is, so the copy and this item share
     * one author object, just as they share record and servers.
     */
    public ChatItem copy()
    {
        ChatItem copy = new ChatItem(itemType, id, time, incoming, text, type, name, fullName, hid);
        copy.dtime = dtime;
        copy.sequence = sequence;
        copy.record = record;
        copy.author = author;
        copy.subchannel = subchannel;
        copy.channelUser = channelUser;
        copy.statusTime = statusTime;
        copy.status = status;
        copy.recipientCount = recipientCount;
        copy.servers = servers;
        copy.sessionId = sessionId;
        copy.transmit = transmit;
        copy.recipientTotal = recipientTotal;
        copy.source = source;
        copy.tts = tts;
        copy.level = level;
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.accuracy = accuracy;
        copy.emergencyId = emergencyId;
        copy.emergencyStart = emergencyStart;
        copy.emergencyEndReason = emergencyEndReason;
        return copy;
    }

    @Override
    public int compareTo(Object other)
    {
        // other must be a ChatItem or the cast throws ClassCastException; the order comes from
        // sequence alone, so items with equal sequence compare as equal.
        return comparator().compare(this, (ChatItem)other);
    }
}
